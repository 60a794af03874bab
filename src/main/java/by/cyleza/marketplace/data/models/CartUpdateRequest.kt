/*
 * JSON body for one cart quantity change, sent as product_id and quantity.
 */
package by.cyleza.marketplace.data.models

import com.google.gson.annotations.SerializedName

data class CartUpdateRequest(
    @SerializedName("product_id") val productId: Int,
    @SerializedName("quantity") val quantity: Int
)
