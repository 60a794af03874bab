/*
 * Groups attribute pairs with a SKU, price and stock, each kept as text.
 */
package by.cyleza.marketplace.presentation.ui.profile.vendor

data class Variation(
    val attributes: Map<String, String>,
    val sku: String,
    val price: String,
    val stock: String
)
