/*
 * Holds the data for adding a product: only name, price and stock are required; minimum quantity
 * defaults to 2, unit to "шт", everything else to null.
 */
package by.cyleza.marketplace.data.api

data class AddProductMobileRequest(
    val product_name: String,
    val product_description: String? = null,
    val product_short_description: String? = null,
    val sku: String? = null,
    val price: String,
    val stock: Int,
    val min_quantity: Int = 2,
    val unit: String = "шт",
    val categories: List<Int>? = null,
    val brand: Int? = null,
    val shipping_length: Double? = null,
    val shipping_width: Double? = null,
    val shipping_height: Double? = null,
    val shipping_weight: Double? = null
)
