/*
 * Converts a product model into a Room row for the "products" table and back, storing the image
 * and category lists as JSON text because the row holds only flat columns. fromProduct serializes
 * both lists with Gson and stamps lastUpdated with the current time. toProduct parses them back
 * and fills gaps with defaults. lastUpdated exists only on the row and is not passed into Product.
 */
package by.cyleza.marketplace.data.local

import by.cyleza.marketplace.data.models.Product
import by.cyleza.marketplace.data.models.ProductImage
import by.cyleza.marketplace.data.api.Category

import androidx.room.Entity
import androidx.room.PrimaryKey

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Хранит данные о товаре с JSON-строками для сложных полей.
 */
@Entity(tableName = "products")
data class ProductEntity(
    @PrimaryKey val id: Int,
    val name: String,
    val price: String,
    val regular_price: String? = null,
    val sale_price: String? = null,
    val description: String? = null,
    val short_description: String? = null,
    val imagesJson: String? = null,
    val categoriesJson: String? = null,
    val stock_status: String? = "instock",
    val stock_quantity: Int? = null,
    val average_rating: String? = "0",
    val rating_count: Int = 0,
    val isFavorite: Boolean = false,
    val lastUpdated: Long = System.currentTimeMillis(),
    val delivery_status: String? = null,
    val delivery_icon: String? = null,
    val delivery_text: String? = null,
    val min_quantity: Int? = null         // Минимальное количество для заказа
) {
    /**
     * Конвертирует Entity обратно в Product
     */
    fun toProduct(): Product {
        // A fresh Gson instance is created on each call, so no parser state is shared between
        // conversions.
        val gson = Gson()

        // The anonymous TypeToken subclass keeps the full generic type List<ProductImage>, which
        // erasure would otherwise lose, so Gson builds ProductImage elements instead of generic
        // maps.
        val imagesListType = object : TypeToken<List<ProductImage>>() {}.type
        val categoriesListType = object : TypeToken<List<Category>>() {}.type

        // A null column skips parsing and yields null. Malformed JSON makes Gson throw rather than
        // return a partial list.
        val images: List<ProductImage>? = imagesJson?.let { gson.fromJson(it, imagesListType) }
        val categories: List<Category>? = categoriesJson?.let { gson.fromJson(it, categoriesListType) }

        // Null lists become empty lists, a null stock status becomes "instock" and a null rating
        // becomes "0", matching the column defaults.
        return Product(
            id = id,
            name = name,
            price = price,
            regular_price = regular_price,
            sale_price = sale_price,
            description = description,
            short_description = short_description,
            images = images ?: emptyList(),
            categories = categories ?: emptyList(),
            stock_status = stock_status ?: "instock",
            stock_quantity = stock_quantity,
            average_rating = average_rating ?: "0",
            rating_count = rating_count,
            isFavorite = isFavorite,
            delivery_status = delivery_status,
            delivery_icon = delivery_icon,
            delivery_text = delivery_text,
            min_quantity = min_quantity
        )
    }

    companion object {
        /**
         * Создаёт Entity из Product
         */
        fun fromProduct(product: Product): ProductEntity {
            // Only serialization is needed here, so no TypeToken is required.
            val gson = Gson()

            // lastUpdated is reset to the current time on every conversion, so a re-saved row
            // records when it was written, not when the product was first fetched.
            return ProductEntity(
                id = product.id,
                name = product.name,
                price = product.price,
                regular_price = product.regular_price,
                sale_price = product.sale_price,
                description = product.description,
                short_description = product.short_description,
                imagesJson = gson.toJson(product.images),
                categoriesJson = gson.toJson(product.categories),
                stock_status = product.stock_status ?: "instock",
                stock_quantity = product.stock_quantity,
                average_rating = product.average_rating ?: "0",
                rating_count = product.rating_count,
                isFavorite = product.isFavorite,
                lastUpdated = System.currentTimeMillis(),
                delivery_status = product.delivery_status,
                delivery_icon = product.delivery_icon,
                delivery_text = product.delivery_text,
                min_quantity = product.min_quantity
            )
        }
    }
}
