/*
 * Passes product requests through to a ProductRepository: invoking the use case returns the
 * repository's database Flow unchanged, while the suspend methods fetch paged server data, vendor
 * products or exchange rates and hand back what the repository returns.
 */
package by.cyleza.marketplace.domain.usecases

import by.cyleza.marketplace.data.api.ExchangeRatesResponse
import by.cyleza.marketplace.data.models.Product
import by.cyleza.marketplace.data.repository.ProductRepository
import kotlinx.coroutines.flow.Flow

class GetProductsUseCase(
    private val repository: ProductRepository
) {

    operator fun invoke(): Flow<List<Product>> {
        return repository.getProductsFromDatabase()
    }

    suspend fun fetchFromServer(
        page: Int = 1,
        limit: Int = 20,
        search: String? = null,
        categoryId: Int? = null,
        minPrice: Double? = null,
        maxPrice: Double? = null,
        inStock: Boolean? = null
    ): Result<List<Product>> {
        // The method's limit becomes the repository's perPage, so the defaults ask for page 1 with
        // 20 items, and null filters are forwarded as null.
        return repository.fetchProductsAndCache(
            page = page,
            perPage = limit,
            search = search,
            categoryId = categoryId,
            minPrice = minPrice,
            maxPrice = maxPrice,
            inStock = inStock
        )
    }

    suspend fun fetchProductsByVendor(
        vendorId: Int,
        page: Int = 1,
        limit: Int = 20
    ): Result<List<Product>> {
        return repository.fetchProductsByVendor(vendorId, page, limit)
    }

    suspend fun getExchangeRates(): ExchangeRatesResponse {
        return repository.getExchangeRates()
    }
}
