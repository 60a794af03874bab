package by.cyleza.marketplace.presentation.ui.productdetail

import android.util.Log

import androidx.compose.runtime.MutableState

import by.cyleza.marketplace.data.models.Product
import by.cyleza.marketplace.utils.TokenManager

/**
 * Колбэк "Открыть чат с продавцом". Внутри проверяем авторизацию и либо
 * открываем чат, либо показываем диалог логина.
 */
class OpenChatAction(
    private val tokenManager: TokenManager,
    private val product: Product,
    private val onOpenChat: (vendorId: Int, vendorName: String, productId: Int, productName: String) -> Unit,
    private val showLoginDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        if (tokenManager.isLoggedIn()) {
            Log.d("TFSR_DEBUG", "💬 Открытие чата с продавцом (авторизован)")
            Log.d("TFSR_DEBUG", "💬 vendorId: ${product.vendorId}")
            Log.d("TFSR_DEBUG", "💬 vendorName: ${product.vendorName}")
            // Once logged in, the chat opens even without a vendorId: a missing id is passed as 0
            // and a missing name as a default label.
            onOpenChat(
                product.vendorId ?: 0,
                product.vendorName ?: "Продавец",
                product.id,
                product.name
            )
        } else {
            Log.d("TFSR_DEBUG", "💬 Попытка открыть чат без авторизации")
            // A guest opens no chat, and the only effect is raising the login dialog flag.
            setShowLoginDialog(showLoginDialog, true)
        }
    }
}
