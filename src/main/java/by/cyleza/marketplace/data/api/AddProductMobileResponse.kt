/*
 * Result of adding a product: success flag, optional message, optional new product id.
 */
package by.cyleza.marketplace.data.api

data class AddProductMobileResponse(
    val success: Boolean,
    val message: String? = null,
    val product_id: Int? = null
)
