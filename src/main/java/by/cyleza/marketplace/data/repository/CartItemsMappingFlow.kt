/*
 * Presents a flow of cart item entity lists as a flow of cart items; each collect call subscribes
 * upstream through a new mapping collector.
 */
package by.cyleza.marketplace.data.repository

import by.cyleza.marketplace.data.local.CartItemEntity
import by.cyleza.marketplace.data.models.CartItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CartItemsMappingFlow(
    private val upstream: Flow<List<CartItemEntity>>
) : Flow<List<CartItem>> {
    override suspend fun collect(collector: FlowCollector<List<CartItem>>) {
        upstream.collect(CartItemsMappingCollector(collector))
    }
}
