/*
 * Rendered text plus a protected flag; backticks escape the Kotlin keyword.
 */
package by.cyleza.marketplace.data.api

data class Content(
    val rendered: String,
    val `protected`: Boolean = false
)
