/*
 * Passes every cart operation straight to the product repository and adds no logic of its own. The
 * calls fall into two groups. Local ones return a flow, a count or nothing. Server ones wrap their
 * outcome in Result, so callers must check for failure themselves. The list that
 * fetchCartFromServer returns has the type that replaceLocalCartWithServer takes, so the two can
 * be chained.
 */
package by.cyleza.marketplace.domain.usecases

import by.cyleza.marketplace.data.models.CartItem
import by.cyleza.marketplace.data.models.CartSyncResponse
import by.cyleza.marketplace.data.models.ServerCartItem
import by.cyleza.marketplace.data.repository.ProductRepository
import kotlinx.coroutines.flow.Flow

class CartUseCase(
    private val repository: ProductRepository
) {
    fun getCartItems(): Flow<List<CartItem>> = repository.getCartItems()

    suspend fun getCartItemCount(): Int = repository.getCartItemCount()

    /**
     * With the defaults, a plain call adds one unit with a minimum of one. The price is forwarded
     * as a String, unparsed.
     */
    suspend fun addToCart(
        productId: Int,
        name: String,
        price: String,
        image: String? = null,
        quantity: Int = 1,
        minQuantity: Int = 1
    ) {
        repository.addToCart(
            productId,
            name,
            price,
            image,
            quantity,
            minQuantity
        )
    }

    suspend fun updateQuantity(productId: Int, quantity: Int) {
        repository.updateCartQuantity(productId, quantity)
    }

    suspend fun removeFromCart(productId: Int) {
        repository.removeFromCart(productId)
    }

    suspend fun clearCart() {
        repository.clearCart()
    }

    /**
     * This is the only server call that takes the user id. The others get none.
     */
    suspend fun syncCartWithServer(userId: Int): Result<CartSyncResponse> =
        repository.syncCartWithServer(userId)

    suspend fun fetchCartFromServer(): Result<List<ServerCartItem>> =
        repository.fetchCartFromServer()

    suspend fun addToCartOnServer(productId: Int, quantity: Int): Result<Boolean> =
        repository.addToCartOnServer(productId, quantity)

    suspend fun updateCartOnServer(productId: Int, quantity: Int): Result<Boolean> =
        repository.updateCartOnServer(productId, quantity)

    suspend fun removeFromCartOnServer(productId: Int): Result<Boolean> =
        repository.removeFromCartOnServer(productId)

    suspend fun clearCartOnServer(): Result<Boolean> = repository.clearCartOnServer()

    /**
     * Takes items already fetched from the server, usually the success value of
     * fetchCartFromServer.
     */
    suspend fun replaceLocalCartWithServer(serverItems: List<ServerCartItem>) {
        repository.replaceLocalCartWithServer(serverItems)
    }
}
