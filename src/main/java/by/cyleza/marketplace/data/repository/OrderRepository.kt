/*
 * Each call wraps one ApiService request in a Result. Server replies become success or failure
 * according to their flags. Any thrown Exception, network or parsing, is caught, logged and
 * returned as a failure instead of propagating.
 */
package by.cyleza.marketplace.data.repository

import by.cyleza.marketplace.data.api.ApiService
import by.cyleza.marketplace.data.models.Order
import by.cyleza.marketplace.data.models.OrderRequest

/**
 * Заказы покупателя: создание (оформление корзины) и список (Мои заказы).
 */
class OrderRepository(
    private val apiService: ApiService
) {
    suspend fun createOrder(orderRequest: OrderRequest): Result<Order> {
        return try {
            val response = apiService.createOrder(orderRequest)
            android.util.Log.d("TFSR_DEBUG", "📦 createOrder ответ: success=${response.success}, order=${response.order?.id}")
            // Both the flag and a non-null order are required. A success with no order still
            // fails, using the server message or a default text.
            if (response.success && response.order != null) {
                Result.success(response.order)
            } else {
                Result.failure(Exception(response.message ?: "Ошибка оформления заказа"))
            }
        } catch (e: Exception) {
            android.util.Log.e("TFSR_DEBUG", "❌ Ошибка в createOrder: ${e.message}")
            Result.failure(e)
        }
    }

    suspend fun getOrders(): Result<List<Order>> {
        return try {
            val response = apiService.getOrders()
            // When the flag is false, any orders sent are ignored and a fixed message is returned.
            if (response.success) {
                Result.success(response.orders)
            } else {
                Result.failure(Exception("Не удалось загрузить заказы"))
            }
        } catch (e: Exception) {
            android.util.Log.e("TFSR_DEBUG", "❌ Ошибка в getOrders: ${e.message}")
            Result.failure(e)
        }
    }
}
