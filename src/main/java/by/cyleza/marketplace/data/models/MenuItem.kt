package by.cyleza.marketplace.data.models

// Пункт профильного меню; slug — страница WordPress для информационных разделов
data class MenuItem(
    val id: String,
    val emoji: String,
    val title: String,
    val slug: String?
)
