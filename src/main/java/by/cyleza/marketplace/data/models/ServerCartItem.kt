/*
 * Describes one cart line as Gson reads it from the server, with the price kept as a string.
 */
package by.cyleza.marketplace.data.models

import com.google.gson.annotations.SerializedName

data class ServerCartItem(
    @SerializedName("product_id") val productId: Int,
    @SerializedName("quantity") val quantity: Int,
    @SerializedName("name") val name: String,
    @SerializedName("price") val price: String,
    @SerializedName("image") val image: String? = null,
    @SerializedName("minQuantity") val minQuantity: Int = 1
)
