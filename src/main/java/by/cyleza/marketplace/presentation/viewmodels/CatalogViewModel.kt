/*
 * Holds the product catalog for the screens as StateFlows: the product list, a load state, loading
 * and paging flags, and exchange rates. On creation it shows cached items at once, then fetches
 * page 1 from the server through GetProductsUseCase. After that, loadProducts and loadMoreProducts
 * fetch 20 items per page and merge them by id. Search and a vendor's list are modes kept in
 * private fields; they change which request is sent and whether results are cached, and loadJob
 * lets a newer search or the vendor list cancel a catalog load. Favorites are toggled through
 * FavoriteUseCase and patched into the current list.
 */
package by.cyleza.marketplace.presentation.viewmodels

import android.util.Log

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import by.cyleza.marketplace.MarketplaceApplication
import by.cyleza.marketplace.data.api.ExchangeRates
import by.cyleza.marketplace.data.local.ProductCacheManager
import by.cyleza.marketplace.data.models.Product
import by.cyleza.marketplace.domain.usecases.FavoriteUseCase
import by.cyleza.marketplace.domain.usecases.GetProductsUseCase

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class CatalogViewModel(
    private val getProductsUseCase: GetProductsUseCase,
    private val favoriteUseCase: FavoriteUseCase
) : ViewModel() {

    /**
     * Read in init, read again as the fallback when a load fails on an empty list, and written
     * with each plain catalog page.
     */
    private val cacheManager = ProductCacheManager(MarketplaceApplication.appContext)

    /**
     * Starts as Loading. Success carries the same list as products, so both flows are set together
     * on every change.
     */
    private val _state = MutableStateFlow<BaseState>(BaseState.Loading)
    val state: StateFlow<BaseState> = _state.asStateFlow()

    private val _products = MutableStateFlow<List<Product>>(emptyList())
    val products: StateFlow<List<Product>> = _products.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _isMoreLoading = MutableStateFlow(false)
    val isMoreLoading: StateFlow<Boolean> = _isMoreLoading.asStateFlow()

    /**
     * Starts true. A page shorter than 20 items, the 100-item cap, a failed extra page or the
     * vendor list turns it false, and each refresh, search or resetVendorMode turns it back on.
     */
    private val _hasMoreData = MutableStateFlow(true)
    val hasMoreData: StateFlow<Boolean> = _hasMoreData.asStateFlow()

    private val _exchangeRates = MutableStateFlow<ExchangeRates?>(null)
    val exchangeRates: StateFlow<ExchangeRates?> = _exchangeRates.asStateFlow()

    /**
     * Next page to request, starting at 1. It advances after a successful loadProducts page, or
     * after a loadMoreProducts page that adds new items; a failed request leaves it as it is, so
     * the same page is asked for again.
     */
    private var currentPage = 1
    private var isLoaded = false
    private var isRefreshing = false
    private var searchQuery = ""
    private var isSearchMode = false
    /**
     * Stays true until the first server load ends, whatever its result. While it is true, a
     * refresh keeps the cached items on screen instead of clearing them.
     */
    private var isFirstLoad = true
    /**
     * While this is set, loadProducts returns at once; only resetVendorMode clears it.
     */
    private var isVendorMode = false
    private var currentVendorId = 0
    // The catalog or search load in flight; a newer search or the vendor list cancels it
    private var loadJob: Job? = null

    /**
     * The cached list is published as Success before any network call. The refresh that follows
     * then switches state to Loading while products still holds the cache, and replaces the list
     * only when the server answers.
     */
    init {
        Log.d("TFSR_DEBUG", "🚀 CatalogViewModel INIT")
        loadExchangeRates()
        val cachedProducts = cacheManager.getProducts()
        if (cachedProducts.isNotEmpty()) {
            Log.d("TFSR_DEBUG", "📦 Кэш загружен при создании ViewModel: ${cachedProducts.size} товаров")
            _products.value = cachedProducts
            _state.value = BaseState.Success(cachedProducts)
            isLoaded = true
            isFirstLoad = true
        }
        Log.d("TFSR_DEBUG", "🔄 Загружаем данные с сервера в фоне")
        loadProducts(refresh = true)
    }

    /**
     * Runs apart from the product loads. Rates stay null until a response with success set
     * arrives, and a failure leaves them as they were.
     */
    fun loadExchangeRates() {
        viewModelScope.launch {
            try {
                val response = getProductsUseCase.getExchangeRates()
                if (response.success) {
                    _exchangeRates.value = response.rates
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * With refresh, loading restarts at page 1 and the list is replaced by the page received;
     * without it, the page is appended, skipping ids already present. Example: a list with ids
     * {1,2,3} and a page with ids [3,4] gives [1,2,3,4].
     */
    fun loadProducts(refresh: Boolean = false) {
        if (_isLoading.value) {
            Log.d("TFSR_DEBUG", "⛔ Уже загружается, пропускаем")
            return
        }

        if (isVendorMode) {
            Log.d("TFSR_DEBUG", "⛔ Пропускаем loadProducts() в режиме магазина продавца")
            return
        }

        Log.d("TFSR_DEBUG", "🔄 loadProducts() вызван, refresh=$refresh, isSearchMode=$isSearchMode, searchQuery='$searchQuery'")

        if (refresh) {
            currentPage = 1
            _hasMoreData.value = true
            // On the first load the cached items stay visible until the server's page replaces
            // them; later refreshes blank the list first.
            if (isFirstLoad) {
                Log.d("TFSR_DEBUG", "🔄 Первая загрузка - НЕ очищаем список, показываем кэш (${_products.value.size} товаров)")
            } else {
                _products.value = emptyList()
                Log.d("TFSR_DEBUG", "🔄 Очищаем список при refresh (повторный)")
            }
        }

        // After a refresh hasMoreData is true, so this guard only stops a non-refresh call once
        // paging has ended.
        if (_isLoading.value || !_hasMoreData.value) {
            Log.d("TFSR_DEBUG", "⛔ Пропускаем: isLoading=${_isLoading.value}, hasMoreData=${_hasMoreData.value}")
            return
        }

        loadJob = viewModelScope.launch {
            _isLoading.value = true
            _state.value = BaseState.Loading

            try {
                // Search mode with an empty query falls through to the plain catalog request.
                val result = when {
                    isSearchMode && searchQuery.isNotEmpty() -> {
                        Log.d("TFSR_DEBUG", "📡 fetchFromServer с search='$searchQuery'")
                        getProductsUseCase.fetchFromServer(page = currentPage, limit = 20, search = searchQuery)
                    }
                    else -> {
                        Log.d("TFSR_DEBUG", "📡 fetchFromServer без search (обычная загрузка)")
                        getProductsUseCase.fetchFromServer(page = currentPage, limit = 20)
                    }
                }
                // A load cancelled by a newer search or by the vendor list leaves the list to them
                if (!isActive) return@launch

                result.onSuccess { newProducts ->
                    Log.d("TFSR_DEBUG", "✅ Получено товаров: ${newProducts.size}")

                    // Only plain catalog pages are cached, and each call stores just the page
                    // received, not the merged list.
                    if (!isSearchMode && !isVendorMode) {
                        cacheManager.saveProducts(newProducts)
                    }

                    val updatedList = if (refresh) {
                        newProducts
                    } else {
                        val existingIds = _products.value.map { it.id }.toSet()
                        val newUniqueProducts = newProducts.filter { it.id !in existingIds }

                        if (newUniqueProducts.isNotEmpty()) {
                            val combined = _products.value + newUniqueProducts
                            Log.d("TFSR_DEBUG", "➕ Добавлено ${newUniqueProducts.size} новых товаров (всего ${combined.size})")
                            combined
                        } else {
                            Log.d("TFSR_DEBUG", "⚠️ Все товары уже есть в списке, дублирование предотвращено")
                            _products.value
                        }
                    }

                    _products.value = updatedList
                    // A full page counts as possibly having more after it: 20 items gives true, 13
                    // gives false.
                    _hasMoreData.value = newProducts.size >= 20
                    currentPage++
                    _state.value = BaseState.Success(updatedList)
                    isFirstLoad = false

                    Log.d("TFSR_DEBUG", "📊 _products.value.size = ${_products.value.size}")
                }.onFailure { error ->
                    if (_products.value.isEmpty()) {
                        val cachedProducts = cacheManager.getProducts()
                        if (cachedProducts.isNotEmpty()) {
                            Log.d("TFSR_DEBUG", "📦 Загружено из кеша при ошибке: ${cachedProducts.size} товаров")
                            _products.value = cachedProducts
                            _state.value = BaseState.Success(cachedProducts)
                        } else {
                            _state.value = BaseState.Error(error.message ?: "Ошибка загрузки")
                        }
                    } else {
                        Log.e("TFSR_DEBUG", "❌ Ошибка обновления с сервера: ${error.message}")
                        // The list stays on screen, and the state reports the failure
                        _state.value = BaseState.Error(error.message ?: "Ошибка загрузки")
                    }
                }
            } catch (e: Exception) {
                // Exceptions thrown by the call get the same cache fallback as a failed result.
                if (_products.value.isEmpty()) {
                    val cachedProducts = cacheManager.getProducts()
                    if (cachedProducts.isNotEmpty()) {
                        Log.d("TFSR_DEBUG", "📦 Загружено из кеша при исключении: ${cachedProducts.size} товаров")
                        _products.value = cachedProducts
                        _state.value = BaseState.Success(cachedProducts)
                    } else {
                        _state.value = BaseState.Error(e.message ?: "Неизвестная ошибка")
                    }
                } else {
                    _state.value = BaseState.Error(e.message ?: "Неизвестная ошибка")
                }
            }
            // Reached only if the job was not cancelled at the isActive check; a cancelled load
            // leaves these flags to the caller that cancelled it.
            _isLoading.value = false
            isLoaded = true
            isFirstLoad = false
        }
    }

    /**
     * Appends the next page using its own isMoreLoading flag, and returns while either loading
     * flag is set or paging has ended.
     */
    fun loadMoreProducts() {
        if (_isLoading.value || _isMoreLoading.value || !_hasMoreData.value) return
        if (isSearchMode && searchQuery.isEmpty()) return

        // Paging stops at 100 items: after five full pages of 20 the list holds 100, and
        // hasMoreData is switched off without a request.
        if (_products.value.size >= 100) {
            _hasMoreData.value = false
            Log.d("TFSR_DEBUG", "⛔ Достигнут лимит товаров (100), пагинация отключена")
            return
        }

        viewModelScope.launch {
            _isMoreLoading.value = true
            try {
                val result = when {
                    isSearchMode && searchQuery.isNotEmpty() -> {
                        getProductsUseCase.fetchFromServer(page = currentPage, limit = 20, search = searchQuery)
                    }
                    else -> {
                        getProductsUseCase.fetchFromServer(page = currentPage, limit = 20)
                    }
                }

                result.onSuccess { newProducts ->
                    if (newProducts.isNotEmpty()) {
                        val existingIds = _products.value.map { it.id }.toSet()
                        val newUniqueProducts = newProducts.filter { it.id !in existingIds }

                        if (newUniqueProducts.isNotEmpty()) {
                            _products.value = _products.value + newUniqueProducts
                            _hasMoreData.value = newProducts.size >= 20
                            currentPage++
                            _state.value = BaseState.Success(_products.value)
                            Log.d("TFSR_DEBUG", "📊 Пагинация: добавлено ${newUniqueProducts.size} товаров, всего ${_products.value.size}")
                        } else {
                            Log.d("TFSR_DEBUG", "⚠️ Пагинация: все товары уже есть")
                            // A page made only of known ids ends paging and leaves currentPage
                            // unchanged.
                            _hasMoreData.value = false
                        }
                    } else {
                        _hasMoreData.value = false
                        Log.d("TFSR_DEBUG", "📊 Пагинация: новых товаров нет")
                    }
                }.onFailure { error ->
                    _hasMoreData.value = false
                    // A failed page ends paging until the next refresh or search turns hasMoreData
                    // back on.
                    _state.value = BaseState.Error(error.message ?: "Ошибка загрузки")
                }
            } catch (e: Exception) {
                _hasMoreData.value = false
                _state.value = BaseState.Error(e.message ?: "Неизвестная ошибка")
            }
            _isMoreLoading.value = false
        }
    }

    /**
     * Both branches reset paging and clear the list before loading, and an empty query leaves
     * search mode and reloads the plain catalog. Vendor mode is not left here, and while it is set
     * loadProducts returns without loading.
     */
    fun searchProducts(query: String) {
        Log.d("TFSR_DEBUG", "🔍 searchProducts() вызван с query='$query'")
        // A newer query replaces the load still running, so loadProducts below is not skipped
        loadJob?.cancel()
        // Cleared by hand because a cancelled load returns at its isActive check without resetting
        // it.
        _isLoading.value = false

        if (query.isEmpty()) {
            Log.d("TFSR_DEBUG", "🔍 searchProducts: запрос пустой, сбрасываем поиск")
            isSearchMode = false
            searchQuery = ""
            currentPage = 1
            _hasMoreData.value = true
            _products.value = emptyList()
            loadProducts(refresh = true)
            return
        }

        Log.d("TFSR_DEBUG", "🔍 searchProducts: устанавливаем режим поиска для '$query'")

        isSearchMode = true
        searchQuery = query
        currentPage = 1
        _hasMoreData.value = true
        _products.value = emptyList()

        loadProducts(refresh = true)
    }

    /**
     * Replaces the list with up to 50 items from page 1 of one vendor, with no paging. Setting
     * hasMoreData to false makes loadMoreProducts return, and vendor mode makes loadProducts
     * return, until resetVendorMode is called.
     */
    fun loadVendorProducts(vendorId: Int) {
        Log.d("TFSR_DEBUG", "🏪 loadVendorProducts() вызван, vendorId=$vendorId")

        isVendorMode = true
        currentVendorId = vendorId
        // A catalog load still running would replace the vendor's items
        loadJob?.cancel()
        _hasMoreData.value = false

        viewModelScope.launch {
            _isLoading.value = true
            try {
                val result = getProductsUseCase.fetchProductsByVendor(vendorId, page = 1, limit = 50)
                result.onSuccess { products ->
                    Log.d("TFSR_DEBUG", "🏪 Получено товаров продавца: ${products.size}")
                    _products.value = products
                    _state.value = BaseState.Success(products)
                }.onFailure { error ->
                    Log.e("TFSR_DEBUG", "🏪 Ошибка загрузки товаров продавца: ${error.message}")
                    _state.value = BaseState.Error(error.message ?: "Ошибка загрузки")
                }
            } catch (e: Exception) {
                Log.e("TFSR_DEBUG", "🏪 Исключение при загрузке товаров продавца: ${e.message}")
                _state.value = BaseState.Error(e.message ?: "Неизвестная ошибка")
            }
            _isLoading.value = false
        }
    }

    /**
     * Clears only the flags. The vendor's items stay in products and state until the caller runs
     * refresh or loadProducts.
     */
    fun resetVendorMode() {
        Log.d("TFSR_DEBUG", "🏪 resetVendorMode() вызван")
        isVendorMode = false
        currentVendorId = 0
        _hasMoreData.value = true
    }

    /**
     * An id not in the current list is ignored. The new flag is the opposite of the item's current
     * one, and the list and state change only after the use case call returns.
     */
    fun toggleFavorite(productId: Int) {
        viewModelScope.launch {
            val product = _products.value.find { it.id == productId } ?: return@launch

            val newFavoriteState = !product.isFavorite
            favoriteUseCase.toggleFavorite(productId, newFavoriteState)

            // Mapped from the list as it is now, so items loaded during the call are kept
            val updatedProducts = _products.value.map {
                if (it.id == productId) it.copy(isFavorite = newFavoriteState) else it
            }
            _products.value = updatedProducts
            _state.value = BaseState.Success(updatedProducts)
        }
    }

    fun refresh() {
        Log.d("TFSR_DEBUG", "🔄 refresh() вызван - полная перезагрузка")
        loadProducts(refresh = true)
    }

    /**
     * Quick search apart from the screen's flows: the first 10 matches go to callback, and
     * products, state and paging are left untouched. The callback gets an empty list on a failed
     * result or an exception, the same as when nothing matches.
     */
    fun searchProductsLocal(query: String, callback: (List<Product>) -> Unit) {
        viewModelScope.launch {
            try {
                val result = getProductsUseCase.fetchFromServer(page = 1, limit = 10, search = query)
                result.onSuccess { products -> callback(products) }
                result.onFailure { callback(emptyList()) }
            } catch (e: Exception) {
                callback(emptyList())
            }
        }
    }

    /**
     * A failure to clear the cache is only logged. The reload runs either way, and a successful
     * catalog page is saved to the cache again.
     */
    fun forceRefresh() {
        Log.d("TFSR_DEBUG", "🔄 forceRefresh() вызван - принудительное обновление с очисткой кэша")
        viewModelScope.launch {
            try {
                cacheManager.clearCache()
                Log.d("TFSR_DEBUG", "🧹 Кэш очищен принудительно")
            } catch (e: Exception) {
                Log.e("TFSR_DEBUG", "❌ Ошибка очистки кэша: ${e.message}")
            }
        }
        loadProducts(refresh = true)
    }
}
