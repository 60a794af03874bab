/*
 * Exposes product search as a callable object that passes the query to the repository's search
 * flow.
 */
package by.cyleza.marketplace.domain.usecases

import by.cyleza.marketplace.data.models.Product
import by.cyleza.marketplace.data.repository.ProductRepository
import kotlinx.coroutines.flow.Flow

class SearchProductsUseCase(
    private val repository: ProductRepository
) {
    operator fun invoke(query: String): Flow<List<Product>> {
        // The query is passed unchanged, with no trimming or empty check here.
        return repository.searchProducts(query)
    }
}
