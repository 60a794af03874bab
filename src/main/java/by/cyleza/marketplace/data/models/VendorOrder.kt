/*
 * Holds one vendor order as plain text; total and date stay unparsed strings.
 */
package by.cyleza.marketplace.data.models

data class VendorOrder(
    val id: String,
    val date: String,
    val customer: String,
    val total: String,
    val status: String
)
