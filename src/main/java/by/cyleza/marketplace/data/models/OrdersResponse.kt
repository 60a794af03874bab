package by.cyleza.marketplace.data.models

// Ответ tfsr/v1/orders: заказы текущего пользователя
data class OrdersResponse(
    val success: Boolean,
    val orders: List<Order> = emptyList()
)
