package by.cyleza.marketplace.data.api

// Ответ на удаление товара
data class DeleteProductResponse(
    val success: Boolean,
    val data: String? = null
)
