package by.cyleza.marketplace.data.api

// Покупатель из wc/v3/customers
data class WooCommerceCustomer(
    val id: Int,
    val email: String
)
