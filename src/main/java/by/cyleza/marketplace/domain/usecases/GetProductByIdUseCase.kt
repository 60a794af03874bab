/*
 * Fetches one product by id from the product repository and returns its Result untouched, leaving
 * failure handling to the caller.
 */
package by.cyleza.marketplace.domain.usecases

import by.cyleza.marketplace.data.models.Product
import by.cyleza.marketplace.data.repository.ProductRepository

class GetProductByIdUseCase(
    private val repository: ProductRepository
) {
    suspend operator fun invoke(productId: Int): Result<Product> {
        return repository.getProductById(productId)
    }
}
