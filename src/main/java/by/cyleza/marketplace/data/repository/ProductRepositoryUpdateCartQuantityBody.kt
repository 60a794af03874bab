/*
 * Sets the quantity of one cart line through the repository's cartDao. A quantity of zero or below
 * deletes the row by product id; otherwise the stored item is read, copied with the new quantity
 * and written back.
 */
package by.cyleza.marketplace.data.repository

internal suspend fun ProductRepository.updateCartQuantityBody(productId: Int, quantity: Int) {
    if (quantity <= 0) {
        android.util.Log.d("TFSR_DEBUG", "🔄 updateCartQuantity: quantity <= 0, удаляем товар")
        cartDao.deleteCartItemById(productId)
    } else {
        val item = cartDao.getCartItem(productId)
        android.util.Log.d("TFSR_DEBUG", "🔄 updateCartQuantity: найден товар? ${item != null}")
        // A product with no cart row is left out of the cart, because this branch only updates and
        // never inserts.
        if (item != null) {
            val updatedItem = item.copy(quantity = quantity)
            android.util.Log.d(
                "TFSR_DEBUG",
                "🔄 updateCartQuantity: обновляем quantity на ${updatedItem.quantity}"
            )
            cartDao.updateCartItem(updatedItem)
        }
    }
}
