/*
 * Cart action result: success flag plus optional message, null when absent.
 */
package by.cyleza.marketplace.data.models

import com.google.gson.annotations.SerializedName

data class CartActionResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("message") val message: String? = null
)
