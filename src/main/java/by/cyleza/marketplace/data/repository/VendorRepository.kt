/*
 * Wraps the vendor calls of VendorApiService so that callers get plain values instead of
 * exceptions. Each method reads the stored token from TokenManager, passes it to one API call and
 * hands back the payload. If there is no token, if the call throws, or (for most methods) if the
 * response reports success as false, the method returns a fallback: an empty list, null, false or
 * a failed TariffsResponse. The object keeps no state of its own between calls, so the methods can
 * be called in any order.
 */
package by.cyleza.marketplace.data.repository

import android.util.Log

import by.cyleza.marketplace.data.api.AddProductMobileRequest
import by.cyleza.marketplace.data.api.Brand
import by.cyleza.marketplace.data.api.Category
import by.cyleza.marketplace.data.api.VendorApiService
import by.cyleza.marketplace.data.models.TariffsResponse
import by.cyleza.marketplace.data.models.VendorOrder
import by.cyleza.marketplace.data.models.VendorProduct
import by.cyleza.marketplace.data.models.VendorStats
import by.cyleza.marketplace.utils.TokenManager

class VendorRepository(
    private val apiService: VendorApiService,
    private val tokenManager: TokenManager
) {
    
    /**
     * A null or empty token returns an empty list without any network call. An empty list also
     * comes back when success is false or the call throws, so callers cannot tell "no products"
     * apart from a failure.
     */
    suspend fun getProducts(): List<VendorProduct> {
        val token = tokenManager.getToken()
        Log.d("TFSR_VENDOR", "=== GET PRODUCTS ===")
        Log.d("TFSR_VENDOR", "Token present: ${!token.isNullOrEmpty()}")
        if (token.isNullOrEmpty()) {
            Log.d("TFSR_VENDOR", "Token is empty!")
            return emptyList()
        }
        
        return try {
            val response = apiService.getVendorProducts(token)
            Log.d("TFSR_VENDOR", "Response success: ${response.success}")
            Log.d("TFSR_VENDOR", "Products count: ${response.products.size}")
            if (response.success) response.products else emptyList()
        } catch (e: Exception) {
            Log.e("TFSR_VENDOR", "Error: ${e.message}")
            emptyList()
        }
    }
    
    suspend fun getOrders(): List<VendorOrder> {
        // Only a null token stops the call here. An empty-string token is still sent to the API,
        // unlike in getProducts.
        val token = tokenManager.getToken() ?: return emptyList()
        return try {
            // The API result is returned as is, with no success check. Only an exception turns it
            // into an empty list.
            apiService.getVendorOrders(token)
        } catch (e: Exception) {
            emptyList()
        }
    }
    
    /**
     * Null covers both a missing token and a failed call, so callers cannot tell the two apart.
     */
    suspend fun getStats(): VendorStats? {
        val token = tokenManager.getToken() ?: return null
        return try {
            apiService.getVendorStats(token)
        } catch (e: Exception) {
            null
        }
    }
    
    suspend fun getTariffs(): TariffsResponse {
        // The same failed TariffsResponse(false, emptyList(), null) is built for a missing token
        // and for an exception, so both cases look identical to callers.
        val token = tokenManager.getToken() ?: return TariffsResponse(false, emptyList(), null)
        return try {
            apiService.getVendorTariffs(token)
        } catch (e: Exception) {
            TariffsResponse(false, emptyList(), null)
        }
    }
    
    suspend fun getCategories(): List<Category> {
        val token = tokenManager.getToken() ?: return emptyList()
        return try {
            val response = apiService.getCategories(token)
            // When success is false, any categories in the response are dropped.
            if (response.success) response.categories else emptyList()
        } catch (e: Exception) {
            Log.e("TFSR_VENDOR", "❌ Ошибка getCategories: ${e.message}")
            emptyList()
        }
    }
    
    suspend fun getBrands(): List<Brand> {
        val token = tokenManager.getToken() ?: return emptyList()
        return try {
            val response = apiService.getBrands(token)
            // When success is false, any brands in the response are dropped.
            if (response.success) response.brands else emptyList()
        } catch (e: Exception) {
            Log.e("TFSR_VENDOR", "❌ Ошибка getBrands: ${e.message}")
            emptyList()
        }
    }
    
    /**
     * Null is returned for a missing token, an exception, success false, or a null product inside
     * a successful response.
     */
    suspend fun getProductById(productId: Int): VendorProduct? {
        val token = tokenManager.getToken() ?: return null
        return try {
            Log.d("TFSR_VENDOR", "📡 getProductById: productId=$productId")
            val response = apiService.getVendorProductById(token, productId)
            Log.d("TFSR_VENDOR", "📡 getProductById: success=${response.success}, product=${response.product}")
            if (response.success) response.product else null
        } catch (e: Exception) {
            Log.e("TFSR_VENDOR", "❌ Ошибка getProductById: ${e.message}")
            null
        }
    }
    
    /**
     * The result is only the response's success flag. Any exception, including a network error,
     * comes back as false.
     */
    suspend fun addProductMobile(request: AddProductMobileRequest): Boolean {
        val token = tokenManager.getToken() ?: return false
        return try {
            val response = apiService.addProductMobile(token, request)
            response.success
        } catch (e: Exception) {
            Log.e("TFSR_VENDOR", "❌ Ошибка addProductMobile: ${e.message}")
            false
        }
    }
    
    /**
     * Sends the whole request for the given productId. The result follows the same success-flag
     * rule as addProductMobile.
     */
    suspend fun updateProductMobile(productId: Int, request: AddProductMobileRequest): Boolean {
        val token = tokenManager.getToken() ?: return false
        return try {
            val response = apiService.updateProductMobile(token, productId, request)
            response.success
        } catch (e: Exception) {
            Log.e("TFSR_VENDOR", "❌ Ошибка updateProductMobile: ${e.message}")
            false
        }
    }
    
    /**
     * False means the token was missing, the call threw, or the server reported failure.
     */
    suspend fun deleteProductMobile(productId: Int): Boolean {
        val token = tokenManager.getToken() ?: return false
        return try {
            val response = apiService.deleteProductMobile(token, productId)
            response.success
        } catch (e: Exception) {
            Log.e("TFSR_VENDOR", "❌ Ошибка deleteProductMobile: ${e.message}")
            false
        }
    }

    /**
     * Builds an AddProductMobileRequest from separate fields for callers that have no request
     * object. The defaults are minQuantity 2, unit "шт", zero for each shipping dimension and a
     * null weight.
     */
    suspend fun addProduct(
        name: String,
        description: String? = null,
        shortDescription: String? = null,
        sku: String? = null,
        price: String,
        stock: Int,
        minQuantity: Int = 2,
        unit: String = "шт",
        shippingLength: Double = 0.0,
        shippingWidth: Double = 0.0,
        shippingHeight: Double = 0.0,
        shippingWeight: Double? = null
    ): Boolean {
        val token = tokenManager.getToken() ?: return false

        return try {
            // The arguments are positional, so their order must match the AddProductMobileRequest
            // constructor exactly. The ninth and tenth slots are always null, so products created
            // through this method never set them.
            val request = AddProductMobileRequest(
                name,
                description,
                shortDescription,
                sku,
                price,
                stock,
                minQuantity,
                unit,
                null,
                null,
                shippingLength,
                shippingWidth,
                shippingHeight,
                shippingWeight
            )

            val response = apiService.addProductMobile(token, request)
            response.success
        } catch (e: Exception) {
            android.util.Log.e("TFSR_VENDOR", "❌ Ошибка addProduct: ${e.message}")
            false
        }
    }

    /**
     * Maps its fields into a request in the same order as addProduct, then sends it to the update
     * endpoint for productId.
     */
    suspend fun updateProduct(
        productId: Int,
        name: String,
        description: String? = null,
        shortDescription: String? = null,
        sku: String? = null,
        price: String,
        stock: Int,
        minQuantity: Int = 2,
        unit: String = "шт",
        shippingLength: Double = 0.0,
        shippingWidth: Double = 0.0,
        shippingHeight: Double = 0.0,
        shippingWeight: Double? = null
    ): Boolean {
        val token = tokenManager.getToken() ?: return false

        return try {
            // The same positional layout as in addProduct, including the two fixed null slots, so
            // an update through this method sends null for them.
            val request = AddProductMobileRequest(
                name,
                description,
                shortDescription,
                sku,
                price,
                stock,
                minQuantity,
                unit,
                null,
                null,
                shippingLength,
                shippingWidth,
                shippingHeight,
                shippingWeight
            )

            val response = apiService.updateProductMobile(token, productId, request)
            response.success
        } catch (e: Exception) {
            android.util.Log.e("TFSR_VENDOR", "❌ Ошибка updateProduct: ${e.message}")
            false
        }
    }

    /**
     * Calls the same endpoint as deleteProductMobile, so both give the same Boolean for the same
     * productId.
     */
    suspend fun deleteProduct(productId: Int): Boolean {
        val token = tokenManager.getToken() ?: return false
        
        return try {
            val response = apiService.deleteProductMobile(token, productId)
            response.success
        } catch (e: Exception) {
            android.util.Log.e("TFSR_VENDOR", "❌ Ошибка deleteProduct: ${e.message}")
            false
        }
    }
}
