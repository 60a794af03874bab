/*
 * Presents an upstream Flow of ProductEntity lists as a Flow of Product lists. Collecting it
 * subscribes upstream through SearchProductsMappingCollector, so mapping happens per emission,
 * only while collected.
 */
package by.cyleza.marketplace.data.repository

import by.cyleza.marketplace.data.local.ProductEntity
import by.cyleza.marketplace.data.models.Product

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class SearchProductsMappingFlow(
    private val upstream: Flow<List<ProductEntity>>
) : Flow<List<Product>> {

    override suspend fun collect(collector: FlowCollector<List<Product>>) {
        upstream.collect(SearchProductsMappingCollector(collector))
    }
}
