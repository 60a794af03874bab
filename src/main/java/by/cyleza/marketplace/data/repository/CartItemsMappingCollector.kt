/*
 * Lets a collector of cart items receive lists of cart item entities, rebuilding each entity as a
 * CartItem field by field before forwarding the list.
 */
package by.cyleza.marketplace.data.repository

import by.cyleza.marketplace.data.local.CartItemEntity
import by.cyleza.marketplace.data.models.CartItem
import kotlinx.coroutines.flow.FlowCollector

class CartItemsMappingCollector(
    private val collector: FlowCollector<List<CartItem>>
) : FlowCollector<List<CartItemEntity>> {
    override suspend fun emit(value: List<CartItemEntity>) {
        // Order and size are kept, so an empty entity list goes on as an empty list.
        collector.emit(value.map { entity ->
            CartItem(
                productId = entity.productId,
                name = entity.name,
                price = entity.price,
                image = entity.image,
                quantity = entity.quantity,
                minQuantity = entity.minQuantity
            )
        })
    }
}
