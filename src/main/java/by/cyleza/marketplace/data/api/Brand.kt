package by.cyleza.marketplace.data.api

// Модели для брендов
data class Brand(
    val id: Int,
    val name: String,
    val slug: String? = null
)
