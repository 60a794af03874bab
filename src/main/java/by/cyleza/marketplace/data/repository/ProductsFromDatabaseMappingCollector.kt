/*
 * Converts each emitted list of product entities with toProduct and hands the result, same order
 * and size, to the wrapped collector.
 */
package by.cyleza.marketplace.data.repository

import by.cyleza.marketplace.data.local.ProductEntity
import by.cyleza.marketplace.data.models.Product
import kotlinx.coroutines.flow.FlowCollector

class ProductsFromDatabaseMappingCollector(
    private val collector: FlowCollector<List<Product>>
) : FlowCollector<List<ProductEntity>> {
    override suspend fun emit(value: List<ProductEntity>) {
        collector.emit(value.map { it.toProduct() })
    }
}
