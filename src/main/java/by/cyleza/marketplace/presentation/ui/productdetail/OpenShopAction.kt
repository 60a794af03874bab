package by.cyleza.marketplace.presentation.ui.productdetail

import android.util.Log

import by.cyleza.marketplace.data.models.Product

/**
 * Колбэк "Открыть магазин вендора". Логирует vendorId и vendorName и
 * открывает магазин только при положительном vendorId.
 */
class OpenShopAction(
    private val product: Product,
    private val onOpenShop: (vendorId: Int, vendorName: String) -> Unit
) : () -> Unit {
    override fun invoke() {
        val vendorId = product.vendorId
        val vendorName = product.vendorName
        Log.d("TFSR_DEBUG", "🏪 Открытие магазина: vendorId=$vendorId, vendorName=$vendorName")
        // A null, zero or negative vendorId only writes the log line and opens nothing. A null
        // vendorName is replaced by a default label.
        if (product.vendorId != null && product.vendorId > 0) {
            onOpenShop(product.vendorId, product.vendorName ?: "Магазин")
        }
    }
}
