/*
 * Single-product reply; product is null when none comes back.
 */
package by.cyleza.marketplace.data.models

data class VendorProductResponse(
    val success: Boolean,
    val product: VendorProduct? = null
)
