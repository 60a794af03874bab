/*
 * Holds one vendor tariff as text fields; isCurrent stays false unless passed explicitly.
 */
package by.cyleza.marketplace.data.models

data class VendorTariff(
    val id: Int,
    val name: String,
    val price: String,
    val period: String,
    val description: String,
    val isCurrent: Boolean = false
)
