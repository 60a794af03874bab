/*
 * Tariff list reply plus an optional currentTariff string.
 */
package by.cyleza.marketplace.data.models

data class TariffsResponse(
    val success: Boolean,
    val tariffs: List<VendorTariff> = emptyList(),
    val currentTariff: String? = null
)
