/*
 * Product list reply with its success flag.
 */
package by.cyleza.marketplace.data.models

data class VendorProductsResponse(
    val success: Boolean,
    val products: List<VendorProduct> = emptyList()
)
