/*
 * Request body naming the product to remove, sent as product_id.
 */
package by.cyleza.marketplace.data.models

import com.google.gson.annotations.SerializedName

data class CartRemoveRequest(
    @SerializedName("product_id") val productId: Int
)
