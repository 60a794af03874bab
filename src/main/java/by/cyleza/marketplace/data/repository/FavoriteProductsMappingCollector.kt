/*
 * Forwards each emitted list of product entities to a product collector after converting every
 * element with toProduct, keeping order and size.
 */
package by.cyleza.marketplace.data.repository

import by.cyleza.marketplace.data.local.ProductEntity
import by.cyleza.marketplace.data.models.Product
import kotlinx.coroutines.flow.FlowCollector

class FavoriteProductsMappingCollector(
    private val collector: FlowCollector<List<Product>>
) : FlowCollector<List<ProductEntity>> {
    override suspend fun emit(value: List<ProductEntity>) {
        collector.emit(value.map { it.toProduct() })
    }
}
