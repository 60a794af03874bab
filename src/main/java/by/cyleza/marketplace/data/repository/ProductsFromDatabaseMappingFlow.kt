/*
 * Presents a flow of product entity lists read from the database as a flow of product lists,
 * mapping every emission through a new collector on each collect call.
 */
package by.cyleza.marketplace.data.repository

import by.cyleza.marketplace.data.local.ProductEntity
import by.cyleza.marketplace.data.models.Product
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ProductsFromDatabaseMappingFlow(
    private val upstream: Flow<List<ProductEntity>>
) : Flow<List<Product>> {
    override suspend fun collect(collector: FlowCollector<List<Product>>) {
        upstream.collect(ProductsFromDatabaseMappingCollector(collector))
    }
}
