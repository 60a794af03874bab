/*
 * Creates an order by handing the request to the order repository and returning its Result
 * unchanged, so the caller handles failures.
 */
package by.cyleza.marketplace.domain.usecases

import by.cyleza.marketplace.data.models.Order
import by.cyleza.marketplace.data.models.OrderRequest
import by.cyleza.marketplace.data.repository.OrderRepository

class CreateOrderUseCase(
    private val orderRepository: OrderRepository
) {
    suspend operator fun invoke(orderRequest: OrderRequest): Result<Order> {
        return orderRepository.createOrder(orderRequest)
    }
}
