/*
 * Same shape as Content: rendered text and a protected flag defaulting to false.
 */
package by.cyleza.marketplace.data.api

data class Excerpt(
    val rendered: String,
    val `protected`: Boolean = false
)
