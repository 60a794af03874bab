/*
 * Keeps the shopping cart state for the UI and passes edits on to CartUseCase. A flow collection
 * started at construction mirrors the stored cart into the item list, total price and unit count.
 * Edits run as fire-and-forget coroutines in viewModelScope, and their effect reaches the exposed
 * state only through that collection. Overloads that take a userId first change the local cart and
 * then call the server-side operation when the userId is above zero. Checkout builds an order from
 * the current item snapshot and reports progress in isProcessing and orderResult, while server
 * sync uses isSyncing and syncResult.
 */
package by.cyleza.marketplace.presentation.viewmodels

import android.util.Log

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import by.cyleza.marketplace.data.models.CartItem
import by.cyleza.marketplace.data.models.Order
import by.cyleza.marketplace.data.models.OrderItemRequest
import by.cyleza.marketplace.data.models.OrderRequest
import by.cyleza.marketplace.data.models.ShippingAddressRequest
import by.cyleza.marketplace.domain.usecases.CartUseCase
import by.cyleza.marketplace.domain.usecases.CreateOrderUseCase
import by.cyleza.marketplace.domain.usecases.FavoriteUseCase

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * The cart and favorite use cases come in through the constructor, but the order use case is
 * passed on each createOrder call.
 */
class CartViewModel(
    private val cartUseCase: CartUseCase,
    private val favoriteUseCase: FavoriteUseCase
) : ViewModel() {

    // ========== Товары в корзине ==========
    private val _cartItems = MutableStateFlow<List<CartItem>>(emptyList())
    val cartItems: StateFlow<List<CartItem>> = _cartItems.asStateFlow()

    // ========== Общая сумма ==========
    private val _totalPrice = MutableStateFlow(0.0)
    val totalPrice: StateFlow<Double> = _totalPrice.asStateFlow()

    // ========== Количество товаров ==========
    private val _itemCount = MutableStateFlow(0)
    val itemCount: StateFlow<Int> = _itemCount.asStateFlow()

    init {
        // Collection starts here, so cartItems, totalPrice and itemCount follow the stored cart
        // before the UI calls anything.
        loadCart()
    }

    private fun loadCart() {
        viewModelScope.launch {
            // collect suspends for the whole life of viewModelScope, and each emission replaces
            // the list and recomputes the totals, so edits made through any method show up here
            // without a manual refresh.
            cartUseCase.getCartItems().collect { items ->
                _cartItems.value = items
                calculateTotals(items)
            }
        }
    }

    private fun calculateTotals(items: List<CartItem>) {
        var total = 0.0
        var count = 0
        for (item in items) {
            // Prices are strings: commas become dots and spaces are removed, so "1 234,50" becomes
            // "1234.50" and parses to 1234.5.
            val priceClean = item.price.replace(",", ".").replace(" ", "")
            // A price that still fails to parse counts as 0.0, but its quantity is still added to
            // count.
            val priceValue = priceClean.toDoubleOrNull() ?: 0.0
            // For example, price "2,50" with quantity 3 adds 7.5 to total and 3 to count.
            total += priceValue * item.quantity
            count += item.quantity
        }
        // Both values are set only after the loop, so observers never see a partial sum, and an
        // empty list gives 0.0 and 0.
        _totalPrice.value = total
        _itemCount.value = count
    }

    // ========== Добавить товар ==========
    fun addToCart(
        productId: Int,
        name: String,
        price: String,
        image: String? = null,
        quantity: Int = 1,
        minQuantity: Int = 1
    ) {
        Log.d("TFSR_DEBUG", "🛒 addToCart: productId=$productId, quantity=$quantity, minQuantity=$minQuantity")
        // The call returns at once, and the new cart arrives later through the collection in
        // loadCart.
        viewModelScope.launch {
            cartUseCase.addToCart(productId, name, price, image, quantity, minQuantity)
        }
    }

    // ========== Обновить количество ==========
    fun updateQuantity(productId: Int, quantity: Int) {
        Log.d("TFSR_DEBUG", "🔄 updateQuantity ВЫЗВАН: productId=$productId, quantity=$quantity")
        viewModelScope.launch {
            Log.d("TFSR_DEBUG", "🔄 updateQuantity: вызываем cartUseCase.updateQuantity")
            cartUseCase.updateQuantity(productId, quantity)
        }
    }

    // ========== Удалить товар ==========
    fun removeFromCart(productId: Int) {
        viewModelScope.launch {
            cartUseCase.removeFromCart(productId)
        }
    }

    // ========== Очистить корзину ==========
    fun clearCart() {
        viewModelScope.launch {
            cartUseCase.clearCart()
        }
    }

    // ========== Добавить/удалить из избранного ==========
    fun toggleFavorite(productId: Int, isFavorite: Boolean) {
        viewModelScope.launch {
            favoriteUseCase.toggleFavorite(productId, isFavorite)
        }
    }
    // ========== Получить общее количество товаров ==========
    val totalItems: Int
        get() = _itemCount.value
    // ========== Processing Order ==========
    private val _isProcessing = MutableStateFlow(false)
    val isProcessing: StateFlow<Boolean> = _isProcessing.asStateFlow()

    /**
     * A null value means no order result is pending, and resetOrderResult puts it back to null
     * once the UI has handled it.
     */
    private val _orderResult = MutableStateFlow<Result<Order>?>(null)
    val orderResult: StateFlow<Result<Order>?> = _orderResult.asStateFlow()

    /**
     * Only saveCheckoutData writes this, and createOrder does not read it.
     */
    private val _checkoutData = MutableStateFlow<CheckoutData?>(null)
    val checkoutData: StateFlow<CheckoutData?> = _checkoutData.asStateFlow()

    // ========== Sync Cart with Server ==========
    private val _isSyncing = MutableStateFlow(false)
    val isSyncing: StateFlow<Boolean> = _isSyncing.asStateFlow()

    private val _syncResult = MutableStateFlow<Result<Boolean>?>(null)
    val syncResult: StateFlow<Result<Boolean>?> = _syncResult.asStateFlow()

    fun createOrder(
        userId: Int,
        shippingAddress: ShippingAddressRequest? = null,
        createOrderUseCase: CreateOrderUseCase
    ) {
        Log.d("TFSR_DEBUG", "📦 createOrder() вызван, userId=$userId, items=${_cartItems.value.size}")

        viewModelScope.launch {
            // The old result is cleared before the work starts, so an observer cannot mistake a
            // previous outcome for this order.
            _isProcessing.value = true
            _orderResult.value = null

            try {
                // Items come from the list snapshot at this moment, and each price is passed on as
                // the original string, not the parsed number. An empty cart still produces a
                // request with an empty item list.
                val orderItems = _cartItems.value.map { item ->
                    Log.d("TFSR_DEBUG", "📦 Товар: ${item.name}, quantity=${item.quantity}, price=${item.price}")
                    OrderItemRequest(
                        product_id = item.productId,
                        quantity = item.quantity,
                        price = item.price
                    )
                }

                // The payment method is always the literal "invoice" here, whatever the checkout
                // data holds.
                val orderRequest = OrderRequest(
                    user_id = userId,
                    items = orderItems,
                    shipping_address = shippingAddress,
                    payment_method = "invoice"
                )

                Log.d("TFSR_DEBUG", "📦 Отправка заказа: $orderRequest")
                val result = createOrderUseCase(orderRequest)
                Log.d("TFSR_DEBUG", "📦 Результат: ${result.isSuccess}")
                _orderResult.value = result
            } catch (e: Exception) {
                Log.e("TFSR_DEBUG", "📦 ИСКЛЮЧЕНИЕ: ${e.message}")
                // An exception from the use case becomes a failed Result, so every attempt ends
                // with a non-null orderResult.
                _orderResult.value = Result.failure(e)
            }

            // This runs after both the success path and the catch, so the spinner state is always
            // cleared.
            _isProcessing.value = false
        }
    }

    fun saveCheckoutData(data: CheckoutData) {
        _checkoutData.value = data
    }

    fun resetOrderResult() {
        _orderResult.value = null
    }

    // ========== Синхронизация корзины с сервером ==========

    /**
     * Загрузить корзину с сервера.
     * Заменяет локальную корзину данными с сервера
     */
    fun syncCartWithServer(userId: Int) {
        viewModelScope.launch {
            _isSyncing.value = true
            _syncResult.value = null

            try {
                // fetchCartFromServer takes no user argument.
                val result = cartUseCase.fetchCartFromServer()
                if (result.isSuccess) {
                    // A successful result with a null payload counts as an empty list, which then
                    // empties the local cart.
                    val serverItems = result.getOrNull() ?: emptyList()

                    // Заменяем локальную корзину серверными данными
                    cartUseCase.replaceLocalCartWithServer(serverItems)

                    // Success is reported only after the local replacement has returned.
                    _syncResult.value = Result.success(true)
                    Log.d("TFSR_CART", "✅ Корзина синхронизирована с сервера: ${serverItems.size} товаров")
                } else {
                    // With a failed Result the exception is present, so syncResult receives the
                    // failure.
                    result.exceptionOrNull()?.let { error ->
                        Log.e("TFSR_CART", "❌ Ошибка синхронизации: ${error.message}")
                        _syncResult.value = Result.failure(error)
                    }
                }
            } catch (e: Exception) {
                Log.e("TFSR_CART", "❌ Исключение при синхронизации: ${e.message}")
                _syncResult.value = Result.failure(e)
            }

            _isSyncing.value = false
        }
    }

    /**
     * Отправить локальную корзину на сервер
     */
    fun pushCartToServer(userId: Int) {
        viewModelScope.launch {
            // Only isSyncing is touched: syncResult is neither reset nor set, and failures are
            // only logged.
            _isSyncing.value = true

            try {
                // cartUseCase.syncCartWithServer takes the userId directly.
                val result = cartUseCase.syncCartWithServer(userId)
                if (result.isSuccess) {
                    Log.d("TFSR_CART", "✅ Корзина отправлена на сервер")
                }
                // Даже при ошибке не показываем ошибку пользователю
            } catch (e: Exception) {
                Log.e("TFSR_CART", "❌ Ошибка отправки корзины: ${e.message}")
            }

            _isSyncing.value = false
        }
    }

    // ========== Методы с синхронизацией с сервером ==========

    /**
     * Добавить товар с синхронизацией на сервер
     * @param userId - ID пользователя (если 0, только локально)
     */
    fun addToCart(
        productId: Int,
        name: String,
        price: String,
        image: String? = null,
        quantity: Int = 1,
        minQuantity: Int = 1,
        userId: Int = 0
    ) {
        Log.d("TFSR_DEBUG", "🛒 addToCart: productId=$productId, quantity=$quantity, minQuantity=$minQuantity")
        // The local write finishes before the server call starts. With a userId of 0 (the default)
        // or a negative one, only the local cart changes.
        viewModelScope.launch {
            // 1. Сохраняем локально
            cartUseCase.addToCart(productId, name, price, image, quantity, minQuantity)

            // 2. Если пользователь авторизован — отправляем на сервер
            if (userId > 0) {
                cartUseCase.addToCartOnServer(productId, quantity)
            }
        }
    }

    /**
     * Обновить количество с синхронизацией на сервер
     */
    fun updateQuantity(productId: Int, quantity: Int, userId: Int = 0) {
        Log.d("TFSR_DEBUG", "🔄 updateQuantity: productId=$productId, quantity=$quantity")
        // The local update always gets the raw quantity, whatever its sign.
        viewModelScope.launch {
            // 1. Сохраняем локально
            cartUseCase.updateQuantity(productId, quantity)

            // 2. Если авторизован — обновляем на сервере
            if (userId > 0) {
                // A quantity of zero or less becomes a server-side removal instead of an update,
                // so the server never receives a non-positive count.
                if (quantity <= 0) {
                    cartUseCase.removeFromCartOnServer(productId)
                } else {
                    cartUseCase.updateCartOnServer(productId, quantity)
                }
            }
        }
    }

    /**
     * Удалить товар с синхронизацией на сервер
     */
    fun removeFromCart(productId: Int, userId: Int = 0) {
        // Removal is local first, and reaches the server only for a positive userId.
        viewModelScope.launch {
            // 1. Удаляем локально
            cartUseCase.removeFromCart(productId)

            // 2. Если авторизован — удаляем с сервера
            if (userId > 0) {
                cartUseCase.removeFromCartOnServer(productId)
            }
        }
    }

    /**
     * Очистить корзину с синхронизацией на сервере
     */
    fun clearCart(userId: Int = 0) {
        // The local cart is cleared first, so the collection emits an empty list even if the
        // server call fails.
        viewModelScope.launch {
            // 1. Очищаем локально
            cartUseCase.clearCart()

            // 2. Если авторизован — очищаем на сервере
            if (userId > 0) {
                cartUseCase.clearCartOnServer()
            }
        }
    }

    // ========== Checkout Data Class ==========
    data class CheckoutData(
        val firstName: String,
        val lastName: String,
        val companyName: String,
        val unp: String,
        val country: String,
        val address: String,
        val email: String,
        val phone: String,
        val deliveryMethod: String,
        val additionalServices: List<String>,
        val paymentMethod: String,
        val orderNote: String
    )
}
