/*
 * Declares the HTTP calls a Retrofit client makes to a WordPress-hosted backend, along with the
 * request and response shapes they carry. Most calls go to JSON REST routes under wp-json/tfsr/v1.
 * Login and registration instead post form fields to admin-ajax.php, and the action field picks
 * the server handler. Each product operation has two variants: one takes an X-Auth-Token header
 * argument and uses the mobile models, and the other sends no header. Every method is a suspend
 * function, so callers run it from a coroutine, and the result arrives already parsed into the
 * nested data classes.
 */
package by.cyleza.marketplace.data.api

import by.cyleza.marketplace.data.models.LoginRequest
import by.cyleza.marketplace.data.models.LoginResponse
import by.cyleza.marketplace.data.models.OrderRequest
import by.cyleza.marketplace.data.models.OrderResponse
import by.cyleza.marketplace.data.models.OrdersResponse
import by.cyleza.marketplace.data.models.RegisterResponse
import by.cyleza.marketplace.data.models.UploadResponse
import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path

/**
 * Retrofit generates the implementation of this interface. Every path lacks a leading slash, so it
 * resolves relative to the full base URL, including any path segment the base URL carries.
 */
interface TfsrApiService {

    /**
     * Sends a LoginRequest as the JSON body and parses into the same LoginResponse as loginAjax,
     * so callers handle both login routes with one model.
     */
    @POST("wp-json/tfsr/v1/auth")
    suspend fun loginMobile(
        @Body loginRequest: LoginRequest
    ): LoginResponse

    /**
     * Retrofit form-encodes the log field, so the caller passes the email as typed; characters
     * such as + and & keep their meaning in the body.
     */
    @FormUrlEncoded
    @POST("wp-admin/admin-ajax.php")
    suspend fun loginAjax(
        @Field("action") action: String = "tfsr_app_login",
        @Field("log") email: String,
        @Field("pwd") password: String
    ): LoginResponse

    @FormUrlEncoded
    @POST("wp-admin/admin-ajax.php")
    suspend fun registerUser(
        @Field("action") action: String = "tfsr_register_user",
        @Field("tfsr_nonce") nonce: String = "tfsr_registration_nonce",
        @Field("tfsr_user_type") userType: String,
        @Field("email") email: String,
        @Field("tfsr_vendor_country") country: String? = null,
        @Field("tfsr_password") password: String,
        // RU поля
        @Field("tfsr_company_name") companyName: String? = null,
        @Field("tfsr_inn") inn: String? = null,
        @Field("tfsr_kpp") kpp: String? = null,
        @Field("tfsr_legal_address") legalAddress: String? = null,
        @Field("tfsr_bank_details") bankDetails: String? = null,
        @Field("tfsr_contact_person") contactPerson: String? = null,
        @Field("tfsr_phone") phone: String? = null,
        @Field("tfsr_agree_terms") agreeTerms: String? = null,
        // BY поля
        @Field("tfsr_by_company_name") byCompanyName: String? = null,
        @Field("tfsr_unp") unp: String? = null,
        @Field("tfsr_by_legal_address") byLegalAddress: String? = null,
        @Field("tfsr_by_bank_details") byBankDetails: String? = null,
        @Field("tfsr_by_contact_person") byContactPerson: String? = null,
        @Field("tfsr_by_phone") byPhone: String? = null,
        @Field("tfsr_by_agree_terms") byAgreeTerms: String? = null,
        @Field("tfsr_by_password") byPassword: String? = null,
        // CN поля
        @Field("tfsr_cn_company_name") cnCompanyName: String? = null,
        @Field("tfsr_cn_business_license") businessLicense: String? = null,
        @Field("tfsr_cn_legal_address") cnLegalAddress: String? = null,
        @Field("tfsr_cn_bank_details") cnBankDetails: String? = null,
        @Field("tfsr_cn_contact_person") cnContactPerson: String? = null,
        @Field("tfsr_cn_phone") cnPhone: String? = null,
        @Field("tfsr_cn_wechat") wechat: String? = null,
        @Field("tfsr_cn_agree_terms") cnAgreeTerms: String? = null,
        @Field("tfsr_cn_password") cnPassword: String? = null
    ): RegisterResponse

    /**
     * The file part's annotation has no name, so the MultipartBody.Part must carry its own
     * Content-Disposition name. When userId is null, Retrofit omits that part entirely.
     */
    @Multipart
    @POST("wp-json/tfsr/v1/documents/upload")
    suspend fun uploadFile(
        @Part file: MultipartBody.Part,
        @Part("type") type: String,
        @Part("user_id") userId: Int? = null
    ): UploadResponse

    /**
     * Posts the whole OrderRequest as JSON and returns the parsed OrderResponse.
     */
    @POST("wp-json/tfsr/v1/order")
    suspend fun createOrder(
        @Body orderRequest: OrderRequest
    ): OrderResponse

    /**
     * Takes no parameters and no header, so the request carries only whatever the client adds to
     * every call.
     */
    @GET("wp-json/tfsr/v1/orders")
    suspend fun getOrders(): OrdersResponse

    /**
     * Получить список категорий товаров.
     * GET /wp-json/tfsr/v1/categories
     */
    @GET("wp-json/tfsr/v1/categories")
    suspend fun getCategories(): CategoriesResponse

    /**
     * Получить список брендов.
     * GET /wp-json/tfsr/v1/brands
     */
    @GET("wp-json/tfsr/v1/brands")
    suspend fun getBrands(): BrandsResponse

    /**
     * The result of getBrands: a success flag together with the brand list.
     */
    data class BrandsResponse(
        val success: Boolean,
        val brands: List<Brand> = emptyList()
    )

    /**
     * Only id and name are required; slug may be absent.
     */
    data class Brand(
        val id: Int,
        val name: String,
        val slug: String? = null
    )

    /**
     * Создать/обновить товар (эндпоинт с полным JSON body).
     * POST /wp-json/tfsr/v1/product
     */
    @POST("wp-json/tfsr/v1/product")
    suspend fun addProduct(
        @Body request: AddProductRequest
    ): AddProductResponse

    /**
     * Создать товар через мобильный API.
     * POST /wp-json/tfsr/v1/product
     * Требует header X-Auth-Token
     */
    @POST("wp-json/tfsr/v1/product")
    suspend fun addProductMobile(
        @Header("X-Auth-Token") token: String,
        @Body request: AddProductMobileRequest
    ): AddProductMobileResponse

    /**
     * Обновить товар.
     * PUT /wp-json/tfsr/v1/product/{id}
     */
    @PUT("wp-json/tfsr/v1/product/{id}")
    suspend fun updateProduct(
        @Path("id") productId: Int,
        @Body request: AddProductRequest
    ): AddProductResponse

    /**
     * Мобильная версия обновления товара.
     * PUT /wp-json/tfsr/v1/product/{id}
     * Требует header X-Auth-Token
     */
    @PUT("wp-json/tfsr/v1/product/{id}")
    suspend fun updateProductMobile(
        @Header("X-Auth-Token") token: String,
        @Path("id") productId: Int,
        @Body request: AddProductMobileRequest
    ): AddProductMobileResponse

    /**
     * Удалить товар.
     * DELETE /wp-json/tfsr/v1/product/{id}
     */
    @DELETE("wp-json/tfsr/v1/product/{id}")
    suspend fun deleteProduct(
        @Path("id") productId: Int
    ): DeleteProductResponse

    /**
     * Мобильная версия удаления товара.
     * DELETE /wp-json/tfsr/v1/product/{id}
     * Требует header X-Auth-Token
     */
    @DELETE("wp-json/tfsr/v1/product/{id}")
    suspend fun deleteProductMobile(
        @Header("X-Auth-Token") token: String,
        @Path("id") productId: Int
    ): DeleteProductResponse

    // --- Data classes for API ---

    data class CategoriesResponse(
        val success: Boolean,
        val categories: List<Category> = emptyList()
    )

    /**
     * The body shared by addProduct and updateProduct, with snake_case property names that match
     * the keys the endpoint reads. For example, AddProductRequest(product_name = "Cup", price =
     * "10.00", stock = 5) also sends min_quantity 2, unit "шт" and product_type "simple". Price is
     * a String, so the caller decides its decimal format.
     */
    data class AddProductRequest(
        val product_name: String,
        val product_description: String? = null,
        val product_short_description: String? = null,
        val sku: String? = null,
        val price: String,
        val stock: Int,
        val min_quantity: Int = 2,
        val unit: String = "шт",
        val categories: List<Int>? = null,
        val brand: Int? = null,
        val product_type: String = "simple",
        val attributes: List<AttributeData>? = null,
        val variations: List<VariationData>? = null,
        val shipping_length: Double? = null,
        val shipping_width: Double? = null,
        val shipping_height: Double? = null,
        val shipping_weight: Double? = null
    )

    /**
     * Describes one product attribute and every value it can take, for example name "Color" with
     * values ["Red", "Blue"].
     */
    data class AttributeData(
        val name: String,
        val values: List<String>
    )

    /**
     * Describes one variation. The attributes map gives each attribute name exactly one value, for
     * example {"Color": "Red"}. Stock defaults to 0 when the caller does not set it.
     */
    data class VariationData(
        val attributes: Map<String, String>,
        val sku: String? = null,
        val price: String,
        val stock: Int = 0
    )

    /**
     * The result of addProduct and updateProduct. Here data is a free-form string, which the
     * mobile variant replaces with message.
     */
    data class AddProductResponse(
        val success: Boolean,
        val data: String? = null,
        val product_id: Int? = null
    )

    /**
     * Мобильная версия создания товара (POST /product с X-Auth-Token).
     */
    data class AddProductMobileRequest(
        val product_name: String,
        val product_description: String? = null,
        val product_short_description: String? = null,
        val sku: String? = null,
        val price: String,
        val stock: Int,
        val min_quantity: Int = 2,
        val unit: String = "шт",
        val categories: List<Int>? = null,
        val brand: Int? = null,
        val shipping_length: Double? = null,
        val shipping_width: Double? = null,
        val shipping_height: Double? = null,
        val shipping_weight: Double? = null
    )

    /**
     * The result of addProductMobile and updateProductMobile. Callers must read message here
     * rather than data.
     */
    data class AddProductMobileResponse(
        val success: Boolean,
        val message: String? = null,
        val product_id: Int? = null
    )

    /**
     * Shared by deleteProduct and deleteProductMobile, so both delete paths are checked the same
     * way.
     */
    data class DeleteProductResponse(
        val success: Boolean,
        val data: String? = null
    )
}
