/*
 * Rates reply; rates stays null when no rates are returned.
 */
package by.cyleza.marketplace.data.api

data class ExchangeRatesResponse(
    val success: Boolean,
    val rates: ExchangeRates? = null
)
