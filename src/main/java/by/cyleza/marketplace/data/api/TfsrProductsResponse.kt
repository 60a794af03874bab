package by.cyleza.marketplace.data.api

import by.cyleza.marketplace.data.models.Product

// Ответ tfsr/v1/products
data class TfsrProductsResponse(
    val success: Boolean,
    val products: List<Product> = emptyList()
)
