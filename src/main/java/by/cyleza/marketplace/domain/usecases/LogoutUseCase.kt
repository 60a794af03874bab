/*
 * Logs the user out by clearing the stored token. When a positive user id and a CartUseCase are
 * both present, it first launches a coroutine on the IO dispatcher to sync the cart for that id.
 * The token is then cleared without waiting, and the sync outcome is only logged.
 */
package by.cyleza.marketplace.domain.usecases

import android.util.Log
import by.cyleza.marketplace.utils.TokenManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LogoutUseCase(
    private val tokenManager: TokenManager,
    private val cartUseCase: CartUseCase? = null
) {
    operator fun invoke() {
        // The id is read before clearToken runs, so the launched sync has it even after the stored
        // session is gone.
        val userId = tokenManager.getUserId()
        if (userId > 0 && cartUseCase != null) {
            // A fresh scope not tied to any lifecycle: invoke returns at once and the sync
            // finishes on its own.
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    val result = cartUseCase.syncCartWithServer(userId)
                    if (result.isSuccess) {
                        Log.d("TFSR_LOGOUT", "✅ Корзина сохранена на сервере")
                    } else {
                        Log.e("TFSR_LOGOUT", "❌ Ошибка сохранения корзины: ${result.exceptionOrNull()?.message}")
                    }
                } catch (e: Exception) {
                    Log.e("TFSR_LOGOUT", "❌ Исключение при сохранении корзины: ${e.message}")
                }
            }
        }
        // This runs right after launch, not after the cart sync completes.
        tokenManager.clearToken()
    }
}
