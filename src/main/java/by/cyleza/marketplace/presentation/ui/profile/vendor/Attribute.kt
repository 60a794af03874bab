package by.cyleza.marketplace.presentation.ui.profile.vendor

/**
 * Атрибут товара: имя и его значения, например "Цвет" со значениями ["красный", "синий"].
 */
data class Attribute(
    val name: String,
    val values: List<String>
)
