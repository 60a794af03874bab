/*
 * Holds one vendor product; sku may be null and price is a Double.
 */
package by.cyleza.marketplace.data.models

data class VendorProduct(
    val id: Int,
    val name: String,
    val price: Double,
    val min_quantity: Int,
    val sku: String?,
    val stock: Int,
    val status: String
)
