/*
 * Exposes the favorite products as a flow and forwards favorite changes, given as a product id and
 * a flag, to the product repository.
 */
package by.cyleza.marketplace.domain.usecases

import by.cyleza.marketplace.data.models.Product
import by.cyleza.marketplace.data.repository.ProductRepository
import kotlinx.coroutines.flow.Flow

class FavoriteUseCase(
    private val repository: ProductRepository
) {
    fun getFavorites(): Flow<List<Product>> = repository.getFavoriteProducts()

    suspend fun toggleFavorite(productId: Int, isFavorite: Boolean) {
        repository.toggleFavorite(productId, isFavorite)
    }
}
