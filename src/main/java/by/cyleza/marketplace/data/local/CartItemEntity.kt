/*
 * Room row for one cart product. productId is the key, so a REPLACE insert overwrites an existing
 * line instead of adding a second one. toCartItem copies every column one-to-one into the CartItem
 * model.
 */
package by.cyleza.marketplace.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

import by.cyleza.marketplace.data.models.CartItem

/**
 * Строка корзины: один товар — одна строка.
 */
@Entity(tableName = "cart_items")
data class CartItemEntity(
    @PrimaryKey val productId: Int,
    val name: String,
    val price: String,
    val image: String? = null,
    val quantity: Int = 1,
    val minQuantity: Int = 1,
    val isSynced: Boolean = false
) {
    fun toCartItem(): CartItem = CartItem(
        productId = productId,
        name = name,
        price = price,
        image = image,
        quantity = quantity,
        minQuantity = minQuantity,
        isSynced = isSynced
    )
}
