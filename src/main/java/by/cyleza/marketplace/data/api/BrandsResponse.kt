/*
 * Pairs a success flag with a brand list that defaults to empty.
 */
package by.cyleza.marketplace.data.api

data class BrandsResponse(
    val success: Boolean,
    val brands: List<Brand> = emptyList()
)
