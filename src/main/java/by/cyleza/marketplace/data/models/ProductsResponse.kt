/*
 * Pairs a success flag with the VendorProduct list from one reply.
 */
package by.cyleza.marketplace.data.models

data class ProductsResponse(
    val success: Boolean,
    val products: List<VendorProduct>
)
