/*
 * Declares the Retrofit endpoints of the shop server as suspend functions, which can only be
 * called from a coroutine. Two route families are mixed here: wc/v3 calls return raw lists or
 * single objects, while tfsr/v1 calls return wrapper response types.
 */
package by.cyleza.marketplace.data.api

import by.cyleza.marketplace.data.models.CartActionResponse
import by.cyleza.marketplace.data.models.CartAddRequest
import by.cyleza.marketplace.data.models.CartRemoveRequest
import by.cyleza.marketplace.data.models.CartResponse
import by.cyleza.marketplace.data.models.CartSyncRequest
import by.cyleza.marketplace.data.models.CartSyncResponse
import by.cyleza.marketplace.data.models.CartUpdateRequest
import by.cyleza.marketplace.data.models.MessagesResponse
import by.cyleza.marketplace.data.models.OrderRequest
import by.cyleza.marketplace.data.models.OrderResponse
import by.cyleza.marketplace.data.models.OrdersResponse
import by.cyleza.marketplace.data.models.Product
import by.cyleza.marketplace.data.models.SendMessageRequest
import by.cyleza.marketplace.data.models.SendMessageResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Login is a GET of the customers list filtered by email, so the caller receives a list, possibly
 * empty, rather than a single customer or a token.
 */
interface ApiService {
    // Авторизация
    @GET("wp-json/wc/v3/customers")
    suspend fun loginViaWooCommerce(
        @Query("email") email: String,
        // Ключи WooCommerce добавляет заголовком ApiClient; null не попадает в адрес запроса
        @Query("consumer_key") consumerKey: String? = null,
        @Query("consumer_secret") consumerSecret: String? = null
    ): List<WooCommerceCustomer>

    // Товары
    @GET("wp-json/wc/v3/products")
    suspend fun searchProducts(
        @Query("page") page: Int = 1,
        @Query("per_page") perPage: Int = 20,
        @Query("search") search: String,
        @Query("consumer_key") consumerKey: String? = null,
        @Query("consumer_secret") consumerSecret: String? = null,
        @Query("status") status: String = "publish" // Только опубликованные товары
    ): List<Product>
    
    /**
     * This is the WooCommerce variant of the getProducts overload: passing categoryId, minPrice,
     * maxPrice or stockStatus selects it, since only this signature has them; prices travel as
     * strings, and every null filter is left out of the query.
     */
    @GET("wp-json/wc/v3/products")
    suspend fun getProducts(
        @Query("page") page: Int = 1,
        @Query("per_page") perPage: Int = 20,
        @Query("search") search: String? = null,
        @Query("category") categoryId: Int? = null,
        @Query("min_price") minPrice: String? = null,
        @Query("max_price") maxPrice: String? = null,
        @Query("stock_status") stockStatus: String? = null,
        @Query("status") status: String = "publish" // Статус товаров
    ): List<Product>

    // Получить каталог товаров через tfsr/v1/products с пагинацией
    @GET("wp-json/tfsr/v1/products")
    suspend fun getProducts(
        @Query("page") page: Int = 1,
        @Query("per_page") perPage: Int = 20,
        @Query("search") search: String? = null
    ): TfsrProductsResponse

    // Получить каталог товаров по продавцу через tfsr/v1/products с ID пользователя
    @GET("wp-json/tfsr/v1/products")
    suspend fun getProductsByVendor(
        @Query("page") page: Int = 1,
        @Query("per_page") perPage: Int = 20,
        @Query("user_id") vendorId: Int
    ): TfsrProductsResponse

    /**
     * Fetches one product by its path id and, unlike the list calls, sends no status filter.
     */
    @GET("wp-json/wc/v3/products/{id}")
    suspend fun getProductById(
        @Path("id") id: Int
    ): Product

    // Корзина
    @GET("wp-json/tfsr/v1/cart")
    suspend fun getCart(): CartResponse
    
    /**
     * Add, update and remove each post a typed request body and share CartActionResponse, so
     * callers read one result shape for every edit.
     */
    @POST("wp-json/tfsr/v1/cart/add")
    suspend fun addToCart(@Body request: CartAddRequest): CartActionResponse
    
    @POST("wp-json/tfsr/v1/cart/update")
    suspend fun updateCartItem(@Body request: CartUpdateRequest): CartActionResponse
    
    @POST("wp-json/tfsr/v1/cart/remove")
    suspend fun removeFromCart(@Body request: CartRemoveRequest): CartActionResponse
    
    /**
     * Clearing posts no body, and nothing in the call names a cart; getCart likewise takes no
     * arguments.
     */
    @POST("wp-json/tfsr/v1/cart/clear")
    suspend fun clearCart(): CartActionResponse
    
    /**
     * Sync sends a whole CartSyncRequest at once and gets its own CartSyncResponse, unlike the
     * single-item edits above.
     */
    @POST("wp-json/tfsr/v1/cart/sync")
    suspend fun syncCart(@Body request: CartSyncRequest): CartSyncResponse

    // Курсы валют
    @GET("wp-json/tfsr/v1/exchange-rates")
    suspend fun getExchangeRates(): ExchangeRatesResponse

    // Заказы
    @GET("wp-json/tfsr/v1/orders")
    suspend fun getOrders(): OrdersResponse

    /**
     * Order creation posts to the singular order path, while getOrders reads the plural orders
     * path.
     */
    @POST("wp-json/tfsr/v1/order")
    suspend fun createOrder(@Body orderRequest: OrderRequest): OrderResponse

    // Сообщения
    @GET("wp-json/tfsr/v1/messages")
    suspend fun getMessages(): MessagesResponse

    /**
     * Shares its path with getMessages, so only the HTTP method separates reading from sending.
     */
    @POST("wp-json/tfsr/v1/messages")
    suspend fun sendMessage(@Body request: SendMessageRequest): SendMessageResponse
}
