/*
 * Retrofit interface for the seller cabinet under wp-json/tfsr/v1. The GET calls return the
 * seller's product list, one product, orders, stats and tariffs, plus the category and brand
 * lists. Products are created with POST on product and changed with PUT or DELETE on product/{id}.
 * Every method is a suspend function, so it must run in a coroutine. Retrofit throws on transport
 * errors and, for these plain-body return types, on non-2xx replies, so callers need their own
 * error handling.
 */
package by.cyleza.marketplace.data.api

import by.cyleza.marketplace.data.models.TariffsResponse
import by.cyleza.marketplace.data.models.VendorOrder
import by.cyleza.marketplace.data.models.VendorProductResponse
import by.cyleza.marketplace.data.models.VendorProductsResponse
import by.cyleza.marketplace.data.models.VendorStats
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * Кабинет продавца. Каждый вызов несёт токен продавца в header X-Auth-Token.
 */
interface VendorApiService {

    @GET("wp-json/tfsr/v1/vendor/products")
    suspend fun getVendorProducts(
        @Header("X-Auth-Token") token: String
    ): VendorProductsResponse

    /**
     * The id fills the path segment, so productId 42 requests vendor/products/42.
     */
    @GET("wp-json/tfsr/v1/vendor/products/{id}")
    suspend fun getVendorProductById(
        @Header("X-Auth-Token") token: String,
        @Path("id") productId: Int
    ): VendorProductResponse

    /**
     * Orders come back as a bare JSON array rather than inside an object with a success flag,
     * unlike the product replies.
     */
    @GET("wp-json/tfsr/v1/vendor/orders")
    suspend fun getVendorOrders(
        @Header("X-Auth-Token") token: String
    ): List<VendorOrder>

    @GET("wp-json/tfsr/v1/vendor/stats")
    suspend fun getVendorStats(
        @Header("X-Auth-Token") token: String
    ): VendorStats

    @GET("wp-json/tfsr/v1/vendor/tariffs")
    suspend fun getVendorTariffs(
        @Header("X-Auth-Token") token: String
    ): TariffsResponse

    /**
     * Categories and brands sit outside the vendor/ prefix but still send the seller token.
     */
    @GET("wp-json/tfsr/v1/categories")
    suspend fun getCategories(
        @Header("X-Auth-Token") token: String
    ): CategoriesResponse

    @GET("wp-json/tfsr/v1/brands")
    suspend fun getBrands(
        @Header("X-Auth-Token") token: String
    ): BrandsResponse

    /**
     * Создать товар. POST /wp-json/tfsr/v1/product
     */
    @POST("wp-json/tfsr/v1/product")
    suspend fun addProductMobile(
        @Header("X-Auth-Token") token: String,
        @Body request: AddProductMobileRequest
    ): AddProductMobileResponse

    /**
     * Обновить товар. PUT /wp-json/tfsr/v1/product/{id}
     */
    @PUT("wp-json/tfsr/v1/product/{id}")
    suspend fun updateProductMobile(
        @Header("X-Auth-Token") token: String,
        @Path("id") productId: Int,
        @Body request: AddProductMobileRequest
    ): AddProductMobileResponse

    /**
     * Удалить товар. DELETE /wp-json/tfsr/v1/product/{id}
     */
    @DELETE("wp-json/tfsr/v1/product/{id}")
    suspend fun deleteProductMobile(
        @Header("X-Auth-Token") token: String,
        @Path("id") productId: Int
    ): DeleteProductResponse
}
