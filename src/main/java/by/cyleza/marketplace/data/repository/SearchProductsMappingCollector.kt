/*
 * Adapts a downstream collector of Product lists so that it can receive ProductEntity lists,
 * converting each emitted list element by element with toProduct before passing it on.
 */
package by.cyleza.marketplace.data.repository

import by.cyleza.marketplace.data.local.ProductEntity
import by.cyleza.marketplace.data.models.Product

import kotlinx.coroutines.flow.FlowCollector

internal class SearchProductsMappingCollector(
    private val downstream: FlowCollector<List<Product>>
) : FlowCollector<List<ProductEntity>> {

    override suspend fun emit(value: List<ProductEntity>) {
        downstream.emit(value.map { it.toProduct() })
    }
}
