/*
 * Holds four integer vendor counts as an immutable value compared field by field.
 */
package by.cyleza.marketplace.data.models

data class VendorStats(
    val total_views: Int,
    val unique_visitors: Int,
    val products_count: Int,
    val new_products: Int
)
