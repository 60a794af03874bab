/*
 * Result of adding a product: success flag, optional text data, optional product id.
 */
package by.cyleza.marketplace.data.api

data class AddProductResponse(
    val success: Boolean,
    val data: String? = null,
    val product_id: Int? = null
)
