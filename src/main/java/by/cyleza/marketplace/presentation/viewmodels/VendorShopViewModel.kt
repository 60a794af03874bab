/*
 * Loads one vendor's products into a state flow for a shop screen, with a loading flag beside it.
 * Each call to loadVendorProducts clears the list, cancels any earlier load and starts a new one
 * in viewModelScope. The new load passes the vendor id along with the fixed arguments 1 and 50. A
 * failure or an exception leaves an empty list.
 */
package by.cyleza.marketplace.presentation.viewmodels

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import by.cyleza.marketplace.data.models.Product
import by.cyleza.marketplace.domain.usecases.GetProductsUseCase
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class VendorShopViewModel(
    private val getProductsUseCase: GetProductsUseCase
) : ViewModel() {

    private val _products = MutableStateFlow<List<Product>>(emptyList())
    val products: StateFlow<List<Product>> = _products.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    // The load in flight; loading another vendor cancels it
    private var loadJob: Job? = null

    fun loadVendorProducts(vendorId: Int) {
        Log.d("TFSR_VENDOR_SHOP", "🏪 Загрузка товаров продавца: $vendorId")
        // Cleared before launching, so the previous vendor's items are not shown while the new
        // ones load.
        _products.value = emptyList()  // Очищаем старые данные
        _isLoading.value = true

        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            try {
                val result = getProductsUseCase.fetchProductsByVendor(vendorId, 1, 50)
                // A cancelled load leaves the list and the loading flag to the newer one
                if (!isActive) return@launch
                result.onSuccess { productList ->
                    Log.d("TFSR_VENDOR_SHOP", "✅ Получено товаров: ${productList.size}")
                    _products.value = productList
                }
                result.onFailure { error ->
                    Log.e("TFSR_VENDOR_SHOP", "❌ Ошибка: ${error.message}")
                    // An error gives the same empty list as a vendor with no products. Only the
                    // log tells them apart.
                    _products.value = emptyList()
                }
            } catch (e: Exception) {
                Log.e("TFSR_VENDOR_SHOP", "❌ Исключение: ${e.message}")
                _products.value = emptyList()
            }
            _isLoading.value = false
        }
    }

    /**
     * Returns both flows to their initial values of an empty list and false.
     */
    fun reset() {
        _products.value = emptyList()
        _isLoading.value = false
    }
}
