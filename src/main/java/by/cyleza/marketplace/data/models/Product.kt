/*
 * Describes one marketplace product as read from JSON, with each field bound to a key through
 * Gson's SerializedName, and lets it travel between Android components as a Parcelable. Prices,
 * rating and stock status arrive as strings, while optional details default to null or to empty
 * lists.
 */
package by.cyleza.marketplace.data.models

import android.os.Parcelable
import by.cyleza.marketplace.data.api.Category
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Parcelize generates the parcel code from the constructor properties, so isFavorite, the only
 * mutable field, is parceled too and also counts in the generated equals. Note that stock_quantity
 * reads the JSON key stock, and minQuantity never yields null: a server value of 5 gives 5, while
 * a missing one gives the fallback.
 */
@Parcelize
data class Product(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String,
    @SerializedName("price") val price: String,
    @SerializedName("regular_price") val regular_price: String? = null,
    @SerializedName("sale_price") val sale_price: String? = null,
    @SerializedName("description") val description: String? = null,
    @SerializedName("short_description") val short_description: String? = null,
    @SerializedName("images") val images: List<ProductImage> = emptyList(),
    @SerializedName("categories") val categories: List<Category> = emptyList(),
    @SerializedName("stock_status") val stock_status: String = "instock",
    @SerializedName("stock") val stock_quantity: Int? = null,
    @SerializedName("average_rating") val average_rating: String = "0",
    @SerializedName("rating_count") val rating_count: Int = 0,
    @SerializedName("min_quantity") val min_quantity: Int? = null,
    var isFavorite: Boolean = false,
    @SerializedName("vendor_id") val vendorId: Int? = null,
    @SerializedName("vendor_name") val vendorName: String? = null,
    // delivery status string
    @SerializedName("delivery_status") val delivery_status: String? = null,
    // icon shown near the delivery status
    @SerializedName("delivery_icon") val delivery_icon: String? = null,
    // human readable delivery text
    @SerializedName("delivery_text") val delivery_text: String? = null,
    @SerializedName("sku") val sku: String? = null,
    @SerializedName("unit") val unit: String? = null,
    // размеры и вес
    @SerializedName("shipping_length") val shippingLength: Double? = null,
    @SerializedName("shipping_width") val shippingWidth: Double? = null,
    @SerializedName("shipping_height") val shippingHeight: Double? = null,
    @SerializedName("shipping_weight") val shippingWeight: Double? = null
) : Parcelable {
    // falls back to 2 when the server sends no minimum
    val minQuantity: Int
        get() = min_quantity ?: 2
}
