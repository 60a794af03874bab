/*
 * Holds the vendor screens' state in private MutableStateFlows exposed read-only, and fills them
 * from VendorRepository or, for one vendor's catalogue, from a products use case obtained from
 * AppModule. Each load and write launches its own coroutine in viewModelScope, sets the shared
 * isLoading flag first and clears it at the end, so concurrent calls all write the same flag. Add,
 * update and delete report success through onResult and, on success, call loadProducts to refresh
 * the list. The suspend helpers return straight to the caller, logging any exception and turning
 * it into an empty list, null or false.
 */
package by.cyleza.marketplace.presentation.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import by.cyleza.marketplace.data.api.AddProductMobileRequest
import by.cyleza.marketplace.data.api.Brand
import by.cyleza.marketplace.data.api.Category
import by.cyleza.marketplace.data.models.Product
import by.cyleza.marketplace.data.models.VendorOrder
import by.cyleza.marketplace.data.models.VendorStats
import by.cyleza.marketplace.data.models.VendorTariff
import by.cyleza.marketplace.data.repository.VendorRepository
import by.cyleza.marketplace.di.AppModule

import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * repository is the data source for every member except loadVendorProducts, which goes through the
 * use case instead.
 */
class VendorViewModel(
    private val repository: VendorRepository
) : ViewModel() {

    /**
     * Replaced whole, never appended to, by both loadProducts and loadVendorProducts, so whichever
     * finishes last decides what the UI sees; both set it empty on failure.
     */
    private val _products = MutableStateFlow<List<Product>>(emptyList())
    val products: StateFlow<List<Product>> = _products.asStateFlow()

    private val _orders = MutableStateFlow<List<VendorOrder>>(emptyList())
    val orders: StateFlow<List<VendorOrder>> = _orders.asStateFlow()

    /**
     * null means stats have not been loaded yet; only loadStats writes it.
     */
    private val _stats = MutableStateFlow<VendorStats?>(null)
    val stats: StateFlow<VendorStats?> = _stats.asStateFlow()

    private val _tariffs = MutableStateFlow<List<VendorTariff>>(emptyList())
    val tariffs: StateFlow<List<VendorTariff>> = _tariffs.asStateFlow()

    /**
     * Written together with tariffs from one response, and reset to null along with the list on
     * failure.
     */
    private val _currentTariff = MutableStateFlow<String?>(null)
    val currentTariff: StateFlow<String?> = _currentTariff.asStateFlow()

    // Прогресс загрузки фото товара. Мобильный запрос товара не несёт изображений, так что он
    // остаётся 0.
    private val _uploadProgress = MutableStateFlow(0f)
    val uploadProgress: StateFlow<Float> = _uploadProgress.asStateFlow()

    /**
     * Shared by every launching method here: each sets it true on start and false on finish.
     */
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    /**
     * Keeps no earlier list on error: any exception from getProducts or from the mapping is logged
     * and the list is emptied.
     */
    fun loadProducts() {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                val vendorProducts = repository.getProducts()

                // Only the fields the repository returns are carried over. Images start empty and
                // the price becomes text, so a repository price of 12.5 becomes "12.5". The
                // product's status travels in stock_status, Product's only status field.
                val productsList = vendorProducts.map { vp ->
                    Product(
                        id = vp.id,
                        name = vp.name,
                        price = vp.price.toString(),
                        images = emptyList(),
                        stock_quantity = vp.stock,
                        min_quantity = vp.min_quantity,
                        sku = vp.sku,
                        stock_status = vp.status
                    )
                }

                _products.value = productsList
            } catch (e: Exception) {
                android.util.Log.e("TFSR_VENDOR", "❌ Ошибка loadProducts: ${e.message}")
                _products.value = emptyList()
            }
            // Placed after the try/catch so the flag is cleared on both the success path and the
            // error path.
            _isLoading.value = false
        }
    }

    // The vendor load in flight; loading another vendor cancels it
    private var vendorLoadJob: Job? = null

    /**
     * Passes the fixed arguments 1 and 50 with vendorId, so repeated calls for the same vendor
     * request the same slice of products.
     */
    fun loadVendorProducts(vendorId: Int) {
        vendorLoadJob?.cancel()
        vendorLoadJob = viewModelScope.launch {
            _isLoading.value = true
            try {
                // The use case is obtained anew on each call rather than kept in a field.
                val useCase = AppModule.provideGetProductsUseCase()
                val result = useCase.fetchProductsByVendor(vendorId, 1, 50)
                // A cancelled load leaves the list and the loading flag to the newer one
                if (!isActive) return@launch
                // result is a Kotlin Result whose products are already Product, so unlike
                // loadProducts no mapping is done; a reported failure empties the list.
                result.onSuccess { products ->
                    android.util.Log.d("TFSR_VENDOR", "✅ Загружено товаров продавца: ${products.size}")
                    _products.value = products
                }.onFailure { e ->
                    android.util.Log.e("TFSR_VENDOR", "❌ Ошибка: ${e.message}")
                    _products.value = emptyList()
                }
            } catch (e: Exception) {
                android.util.Log.e("TFSR_VENDOR", "❌ Исключение: ${e.message}")
                _products.value = emptyList()
            }
            _isLoading.value = false
        }
    }

    fun loadOrders() {
        viewModelScope.launch {
            _isLoading.value = true
            _orders.value = repository.getOrders()
            _isLoading.value = false
        }
    }

    fun loadStats() {
        viewModelScope.launch {
            _isLoading.value = true
            _stats.value = repository.getStats()
            _isLoading.value = false
        }
    }

    /**
     * The list and the current tariff come from one getTariffs response, so they always describe
     * the same request; any exception empties the list and clears the current tariff.
     */
    fun loadTariffs() {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                val response = repository.getTariffs()
                _tariffs.value = response.tariffs
                _currentTariff.value = response.currentTariff
            } catch (e: Exception) {
                _tariffs.value = emptyList()
                _currentTariff.value = null
            }
            _isLoading.value = false
        }
    }

    /**
     * price is passed on as text unchanged. Omitted arguments take the defaults: minQuantity 2,
     * unit "шт", zero shipping sizes, null weight. On success loadProducts launches its own
     * coroutine, so onResult(true) can run before the refreshed list arrives.
     */
    fun addProduct(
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
        shippingWeight: Double? = null,
        onResult: (Boolean) -> Unit = {}
    ) {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                val result = repository.addProduct(
                    name, description, shortDescription, sku, price, stock, minQuantity, unit,
                    shippingLength, shippingWidth, shippingHeight, shippingWeight
                )
                if (result) {
                    loadProducts()
                }
                onResult(result)
            } catch (e: Exception) {
                android.util.Log.e("TFSR_VENDOR", "❌ Ошибка addProduct: ${e.message}")
                // An exception is reported to the caller the same way as a false result from the
                // repository.
                onResult(false)
            }
            _isLoading.value = false
        }
    }

    /**
     * Same flow as addProduct, for an existing productId. A caller that leaves out unit or the
     * shipping sizes sends "шт" and zeros for them, whatever the product had stored.
     */
    fun updateProduct(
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
        shippingWeight: Double? = null,
        onResult: (Boolean) -> Unit = {}
    ) {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                val result = repository.updateProduct(
                    productId, name, description, shortDescription, sku, price, stock, minQuantity, unit,
                    shippingLength, shippingWidth, shippingHeight, shippingWeight
                )
                if (result) {
                    loadProducts()
                }
                onResult(result)
            } catch (e: Exception) {
                android.util.Log.e("TFSR_VENDOR", "❌ Ошибка updateProduct: ${e.message}")
                onResult(false)
            }
            _isLoading.value = false
        }
    }

    /**
     * Runs in the caller's coroutine and touches neither isLoading nor products; it returns null
     * both when the repository finds nothing and when the call throws.
     */
    suspend fun getProductById(productId: Int): Product? {
        return try {
            val vendorProduct = repository.getProductById(productId)
            android.util.Log.d("TFSR_VENDOR", "📡 getProductById: vendorProduct=$vendorProduct")

            // Fields the repository does not supply are filled with fixed values: empty
            // description, unit "шт" and zero shipping sizes. Saving this
            // object back unchanged would send those values, not the stored ones.
            vendorProduct?.let { vp ->
                Product(
                    id = vp.id,
                    name = vp.name,
                    price = vp.price.toString(),
                    description = "",
                    images = emptyList(),
                    stock_quantity = vp.stock,
                    min_quantity = vp.min_quantity,
                    sku = vp.sku ?: "",
                    unit = "шт",
                    shippingLength = 0.0,
                    shippingWidth = 0.0,
                    shippingHeight = 0.0,
                    shippingWeight = null
                )
            }
        } catch (e: Exception) {
            android.util.Log.e("TFSR_VENDOR", "❌ Ошибка getProductById: ${e.message}")
            null
        }
    }

    /**
     * Same success-then-refresh pattern as addProduct; the Boolean from deleteProduct goes to
     * onResult unchanged.
     */
    fun deleteProduct(productId: Int, onResult: (Boolean) -> Unit = {}) {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                val result = repository.deleteProduct(productId)
                if (result) {
                    loadProducts()
                }
                onResult(result)
            } catch (e: Exception) {
                android.util.Log.e("TFSR_VENDOR", "❌ Ошибка deleteProduct: ${e.message}")
                onResult(false)
            }
            _isLoading.value = false
        }
    }

    /**
     * An exception yields an empty list after logging, so the caller cannot tell a failed call
     * from having no categories.
     */
    suspend fun getCategories(): List<Category> {
        return try {
            repository.getCategories()
        } catch (e: Exception) {
            android.util.Log.e("TFSR_VENDOR", "❌ Ошибка getCategories: ${e.message}")
            emptyList()
        }
    }

    /**
     * Same contract as getCategories: any exception becomes an empty list.
     */
    suspend fun getBrands(): List<Brand> {
        return try {
            repository.getBrands()
        } catch (e: Exception) {
            android.util.Log.e("TFSR_VENDOR", "❌ Ошибка getBrands: ${e.message}")
            emptyList()
        }
    }

    /**
     * Unlike addProduct, this returns the repository's Boolean to the suspending caller and
     * neither sets isLoading nor reloads products; any exception becomes false.
     */
    suspend fun addProductMobile(request: AddProductMobileRequest): Boolean {
        return try {
            repository.addProductMobile(request)
        } catch (e: Exception) {
            android.util.Log.e("TFSR_VENDOR", "❌ Ошибка addProductMobile: ${e.message}")
            false
        }
    }

    /**
     * Same contract as addProductMobile, applied to the existing productId.
     */
    suspend fun updateProductMobile(productId: Int, request: AddProductMobileRequest): Boolean {
        return try {
            repository.updateProductMobile(productId, request)
        } catch (e: Exception) {
            android.util.Log.e("TFSR_VENDOR", "❌ Ошибка updateProductMobile: ${e.message}")
            false
        }
    }

    /**
     * Returns false on exception, and leaves refreshing the product list to the caller.
     */
    suspend fun deleteProductMobile(productId: Int): Boolean {
        return try {
            repository.deleteProductMobile(productId)
        } catch (e: Exception) {
            android.util.Log.e("TFSR_VENDOR", "❌ Ошибка deleteProductMobile: ${e.message}")
            false
        }
    }
}
