/*
 * Caches a batch of products through the repository's DAO: it does one lookup per product, then a
 * single bulk insert of all the resulting entities.
 */
package by.cyleza.marketplace.data.repository

import by.cyleza.marketplace.data.local.ProductEntity
import by.cyleza.marketplace.data.models.Product

class FetchProductsAndCacheTask(
    private val products: List<Product>,
    private val repository: ProductRepository
) {
    suspend operator fun invoke() {
        // Example: a cached favorite flag of true with an incoming false stays true, and with no
        // cached row the incoming flag is used.
        val entities = products.map { product ->
            val existing = repository.productDao.getProductById(product.id)
            // A product already cached locally keeps its stored favorite flag
            ProductEntity.fromProduct(product).copy(
                isFavorite = existing?.isFavorite ?: product.isFavorite
            )
        }
        // An empty product list still reaches insertProducts as an empty list.
        repository.productDao.insertProducts(entities)
    }
}
