package by.cyleza.marketplace.data.api

// Модели для категорий
data class Category(
    val id: Int,
    val name: String,
    val slug: String? = null,
    val parent: Int? = null
)
