/*
 * Presents a flow of favorite product entity lists as product lists, and each collect call wraps
 * the downstream collector in FavoriteProductsMappingCollector.
 */
package by.cyleza.marketplace.data.repository

import by.cyleza.marketplace.data.local.ProductEntity
import by.cyleza.marketplace.data.models.Product
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FavoriteProductsMappingFlow(
    private val upstream: Flow<List<ProductEntity>>
) : Flow<List<Product>> {
    override suspend fun collect(collector: FlowCollector<List<Product>>) {
        upstream.collect(FavoriteProductsMappingCollector(collector))
    }
}
