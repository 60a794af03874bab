/*
 * Stores one product by converting it to an entity and inserting it, with no lookup of an already
 * cached favorite flag first.
 */
package by.cyleza.marketplace.data.repository

import by.cyleza.marketplace.data.local.ProductEntity
import by.cyleza.marketplace.data.models.Product

class GetProductByIdTask(
    private val repository: ProductRepository,
    private val product: Product
) {
    suspend operator fun invoke() {
        val entity = ProductEntity.fromProduct(product)
        repository.productDao.insertProduct(entity)
    }
}
