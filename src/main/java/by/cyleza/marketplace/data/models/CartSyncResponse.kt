/*
 * Cart sync reply: a success flag, an optional message, and a count that is 0 when absent.
 */
package by.cyleza.marketplace.data.models

import com.google.gson.annotations.SerializedName

data class CartSyncResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("message") val message: String? = null,
    @SerializedName("count") val count: Int = 0
)
