package by.cyleza.marketplace.data.api

// DTO для ответа категорий
data class CategoriesResponse(
    val success: Boolean,
    val categories: List<Category> = emptyList()
)
