/*
 * Connects a remote API with the local database for the product catalogue and the shopping cart.
 * Product lists are read as Flows mapped from stored entities. Network fetches return Result
 * values, and a failed general product fetch falls back to stored products. The cart lives locally
 * in CartDao. Separate calls repeat add, update, remove and clear on the server, push the whole
 * local cart up, or overwrite the local cart with the server's items. Network failures become
 * Result.failure rather than thrown exceptions, except in getExchangeRates.
 */
package by.cyleza.marketplace.data.repository

import by.cyleza.marketplace.data.api.ApiService
import by.cyleza.marketplace.data.api.ExchangeRatesResponse
import by.cyleza.marketplace.data.api.TfsrProductsResponse
import by.cyleza.marketplace.data.local.AppDatabase
import by.cyleza.marketplace.data.local.CartDao
import by.cyleza.marketplace.data.local.CartItemEntity
import by.cyleza.marketplace.data.local.ProductDao
import by.cyleza.marketplace.data.local.ProductEntity
import by.cyleza.marketplace.data.models.CartAddRequest
import by.cyleza.marketplace.data.models.CartItem
import by.cyleza.marketplace.data.models.CartRemoveRequest
import by.cyleza.marketplace.data.models.CartSyncRequest
import by.cyleza.marketplace.data.models.CartSyncResponse
import by.cyleza.marketplace.data.models.CartUpdateRequest
import by.cyleza.marketplace.data.models.Product
import by.cyleza.marketplace.data.models.ServerCartItem
import by.cyleza.marketplace.data.models.SyncCartItem

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map

class ProductRepository(
    private val apiService: ApiService,
    private val database: AppDatabase
) {

    /**
     * Both DAOs are fetched once at construction and shared by every method below. Internal
     * visibility lets code in the same module reach them directly.
     */
    internal val productDao: ProductDao = database.productDao()
    internal val cartDao: CartDao = database.cartDao()

    // ============ ТОВАРЫ ============

    fun getProductsFromDatabase(): Flow<List<Product>> {
        // Each list the DAO flow emits is converted entity by entity, so collectors get a fresh
        // Product list per emission rather than a single snapshot.
        return productDao.getAllProducts().map { entities ->
            entities.map { it.toProduct() }
        }
    }

    suspend fun fetchProductsAndCache(
        page: Int = 1,
        perPage: Int = 20,
        search: String? = null,
        categoryId: Int? = null,
        minPrice: Double? = null,
        maxPrice: Double? = null,
        inStock: Boolean? = null
    ): Result<List<Product>> {
        android.util.Log.d("TFSR_DEBUG", "📡 fetchProductsAndCache() вызван, page=$page, perPage=$perPage, search=$search")


        if (page == 1) {
            if (search.isNullOrEmpty()) {

                android.util.Log.d("TFSR_DEBUG", "🧹 Кэш НЕ очищен (первая загрузка), сохраняем данные для отображения")

            }
        }
        return try {

            // A null or empty search uses getProducts. Any other text uses searchProducts, whose
            // plain list is wrapped with success = true so both branches are handled alike below.
            val response = if (search.isNullOrEmpty()) {

                apiService.getProducts(
                    page = page,
                    perPage = perPage
                )
            } else {
                android.util.Log.d("TFSR_DEBUG", "📡 Используем WooCommerce API для поиска: search='$search'")

                val products = apiService.searchProducts(
                    page = page,
                    perPage = perPage,
                    search = search
                )
                TfsrProductsResponse(success = true, products = products)
            }

            android.util.Log.d("TFSR_DEBUG", "📡 getProducts() ответ: success=${response.success}, products.size=${response.products.size}")
            // An unsuccessful response counts as an empty page. The task is then skipped and the
            // caller gets success with an empty list, not a failure.
            val products = if (response.success) response.products else emptyList()

            if (products.isNotEmpty()) {
                // The task gets the fetched products and this repository and runs on the IO
                // dispatcher. Because it runs inside the try, any exception from it sends control
                // to the cache fallback.
                withContext(Dispatchers.IO) {
                    FetchProductsAndCacheTask(products, this@ProductRepository)()
                }
            }
            // The caller receives the network list itself, not whatever ends up stored afterwards.
            Result.success(products)
        } catch (e: Exception) {
            android.util.Log.e("TFSR_DEBUG", "❌ Ошибка в fetchProductsAndCache: ${e.message}", e)
            // При ошибке сети отдаём кэш, если он есть
            try {
                // firstOrNull takes only the current snapshot of the flow, so this returns once
                // instead of observing. For example, if the request throws and 12 products are
                // stored, the caller gets success with those 12. If none are stored, it gets the
                // original exception.
                val cached = productDao.getAllProducts().firstOrNull()
                if (!cached.isNullOrEmpty()) {
                    Result.success(cached.map { it.toProduct() })
                } else {
                    Result.failure(e)
                }
            } catch (e2: Exception) {
                // If reading the cache also fails, the original network exception is reported, not
                // e2.
                Result.failure(e)
            }
        }
    }

    suspend fun fetchProductsByVendor(
        vendorId: Int,
        page: Int = 1,
        perPage: Int = 20
    ): Result<List<Product>> {
        android.util.Log.d("TFSR_DEBUG", "📡 fetchProductsByVendor() вызван, vendorId=$vendorId, page=$page")
        return try {
            // Vendor products are neither cached nor backed by a cache fallback. response.success
            // is not checked, so an unsuccessful response still yields success with whatever
            // products it carries.
            val response = apiService.getProductsByVendor(
                page = page,
                perPage = perPage,
                vendorId = vendorId
            )
            android.util.Log.d("TFSR_DEBUG", "📡 getProductsByVendor ответ: success=${response.success}, products.size=${response.products.size}")
            Result.success(response.products)
        } catch (e: Exception) {
            android.util.Log.e("TFSR_DEBUG", "❌ Ошибка в fetchProductsByVendor: ${e.message}")
            Result.failure(e)
        }
    }

    suspend fun getProductById(id: Int): Result<Product> {
        // Cache-first: a stored product is returned without any network call, so this method never
        // refreshes a stored copy.
        val cached = withContext(Dispatchers.IO) { productDao.getProductById(id) }
        if (cached != null) {
            return Result.success(cached.toProduct())
        }
        return try {
            val response = apiService.getProductById(id)
            // The insert runs inside the try. If it fails, the caller gets a failure even though
            // the network fetch succeeded.
            withContext(Dispatchers.IO) {
                productDao.insertProduct(ProductEntity.fromProduct(response))
            }
            Result.success(response)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    fun searchProducts(query: String): Flow<List<Product>> {
        // Matching is done entirely by the DAO query over stored products. No network request is
        // made.
        return productDao.searchProducts(query).map { entities ->
            entities.map { it.toProduct() }
        }
    }

    fun getFavoriteProducts(): Flow<List<Product>> {
        return productDao.getFavoriteProducts().map { entities ->
            entities.map { it.toProduct() }
        }
    }

    suspend fun toggleFavorite(productId: Int, isFavorite: Boolean) {
        withContext(Dispatchers.IO) {
            // The given value is written as is rather than inverted, so the caller passes the new
            // favourite state.
            productDao.updateFavoriteStatus(productId, isFavorite)
        }
    }

    // ============ КОРЗИНА ============

    fun getCartItems(): Flow<List<CartItem>> {
        return cartDao.getCartItems().map { entities ->
            entities.map { it.toCartItem() }
        }
    }

    suspend fun getCartItemCount(): Int {
        return withContext(Dispatchers.IO) {
            cartDao.getCartItemCount()
        }
    }

    suspend fun addToCart(
        productId: Int,
        name: String,
        price: String,
        image: String? = null,
        quantity: Int = 1,
        minQuantity: Int = 1
    ) {
        withContext(Dispatchers.IO) {
            // Lookup is by productId. If a row exists, only its quantity grows, by the requested
            // amount: 2 stored plus 3 added gives 5. Name, price, image and minQuantity keep their
            // stored values.
            val existing = cartDao.getCartItem(productId)
            if (existing != null) {
                cartDao.updateCartItem(existing.copy(quantity = existing.quantity + quantity))
            } else {
                val cartItem = CartItemEntity(
                    productId = productId,
                    name = name,
                    price = price,
                    image = image,
                    quantity = quantity,
                    minQuantity = minQuantity
                )
                cartDao.insertCartItem(cartItem)
            }
        }
    }

    suspend fun updateCartQuantity(productId: Int, quantity: Int) {
        android.util.Log.d("TFSR_DEBUG", "🔄 updateCartQuantity ВЫЗВАН: productId=$productId, quantity=$quantity")
        withContext(Dispatchers.IO) {
            // Zero or below deletes the row. Any positive value replaces the quantity outright: 4
            // sets it to 4 rather than adding 4.
            if (quantity <= 0) {
                cartDao.deleteCartItemById(productId)
            } else {
                cartDao.updateCartItemQuantity(productId, quantity)
            }
        }
    }

    suspend fun removeFromCart(productId: Int) {
        withContext(Dispatchers.IO) {
            cartDao.deleteCartItemById(productId)
        }
    }

    suspend fun clearCart() {
        withContext(Dispatchers.IO) {
            cartDao.clearCart()
        }
    }

    suspend fun syncCartWithServer(): Result<Boolean> {
        return try {
            // Заглушка
            Result.success(true)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun getExchangeRates(): ExchangeRatesResponse {
        // No try here, so network or parsing exceptions reach the caller directly.
        return apiService.getExchangeRates()
    }
    /**
     * Sends the whole local cart as productId and quantity pairs. Rows are marked synced only
     * after the server reports success. Unlike the local cart methods, these DAO calls run in the
     * caller's context, not on Dispatchers.IO.
     */
    suspend fun syncCartWithServer(userId: Int): Result<CartSyncResponse> {
        return try {
            // 1. Получаем все локальные товары из корзины
            val localItems = cartDao.getCartItems().firstOrNull() ?: emptyList()

            // 2. Преобразуем в формат для сервера
            val syncItems = localItems.map {
                SyncCartItem(
                    productId = it.productId,
                    quantity = it.quantity
                )
            }

            // 3. Создаем запрос
            val request = CartSyncRequest(
                items = syncItems
            )

            // 4. Отправляем на сервер
            val response = apiService.syncCart(request)

            if (!response.success) {
                // This return leaves the whole function from inside the try. A missing server
                // message falls back to "Sync failed".
                return Result.failure(Exception(response.message ?: "Sync failed"))
            }

            // 5. Обновляем локальную БД - все товары просинхронизированы
            localItems.forEach { item ->
                cartDao.updateCartItem(item.copy(isSynced = true))
            }

            Result.success(response)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // Получение корзины с сервера
    suspend fun fetchCartFromServer(): Result<List<ServerCartItem>> {
        return try {
            // Only reads the server cart. The local database is untouched until the result is
            // passed to replaceLocalCartWithServer.
            val response = apiService.getCart()

            if (response.success) {
                Result.success(response.items)
            } else {
                Result.failure(Exception("Failed to fetch cart"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // Добавление на сервер
    suspend fun addToCartOnServer(productId: Int, quantity: Int): Result<Boolean> {
        return try {
            // Only the server is changed here. The local cart needs its own addToCart call to
            // match.
            val request = CartAddRequest(productId, quantity)
            val response = apiService.addToCart(request)

            if (response.success) {
                Result.success(true)
            } else {
                // Each server cart method maps success to Result.success(true). Otherwise it fails
                // with the server's message or a fixed fallback text.
                Result.failure(Exception(response.message ?: "Failed to add"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // Обновление на сервере
    suspend fun updateCartOnServer(productId: Int, quantity: Int): Result<Boolean> {
        return try {
            // Sends the quantity as given. Unlike updateCartQuantity, zero or negative values are
            // not turned into a removal here.
            val request = CartUpdateRequest(productId, quantity)
            val response = apiService.updateCartItem(request)

            if (response.success) {
                Result.success(true)
            } else {
                Result.failure(Exception(response.message ?: "Failed to update"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // Удаление с сервера
    suspend fun removeFromCartOnServer(productId: Int): Result<Boolean> {
        return try {
            val request = CartRemoveRequest(productId)
            // Removes the item on the server only. removeFromCart handles the local row.
            val response = apiService.removeFromCart(request)

            if (response.success) {
                Result.success(true)
            } else {
                Result.failure(Exception(response.message ?: "Failed to remove"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // Очистка на сервере
    suspend fun clearCartOnServer(): Result<Boolean> {
        return try {
            // Clears the server cart only. The local rows stay until clearCart runs.
            val response = apiService.clearCart()

            if (response.success) {
                Result.success(true)
            } else {
                Result.failure(Exception(response.message ?: "Failed to clear"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // Замена локальной корзины данными с сервера
    suspend fun replaceLocalCartWithServer(serverItems: List<ServerCartItem>) {
        // Clearing and inserting are two separate DAO calls, so collectors of getCartItems may see
        // an empty cart between them. Every inserted row is marked isSynced = true.
        withContext(Dispatchers.IO) {
            // Очищаем локальную корзину
            cartDao.clearCart()

            // Добавляем товары с сервера
            val entities = serverItems.map { serverItem ->
                CartItemEntity(
                    productId = serverItem.productId,
                    name = serverItem.name,
                    price = serverItem.price,
                    image = serverItem.image,
                    quantity = serverItem.quantity,
                    minQuantity = serverItem.minQuantity,
                    isSynced = true
                )
            }

            // An empty server list leaves the local cart cleared, and the insert is skipped.
            if (entities.isNotEmpty()) {
                cartDao.insertCartItems(entities)
            }
        }
    }
}
