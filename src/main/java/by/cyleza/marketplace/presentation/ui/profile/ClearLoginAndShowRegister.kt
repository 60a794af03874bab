/*
 * Implements () -> Unit, so an instance can be passed directly as a callback; the caller owns the
 * MutableState, and writing it recomposes any Compose code that reads it.
 */
package by.cyleza.marketplace.presentation.ui.profile

import androidx.compose.runtime.MutableState
import by.cyleza.marketplace.presentation.viewmodels.ProfileViewModel

// Переключает экран профиля на регистрацию и сбрасывает состояние входа
internal class ClearLoginAndShowRegister(
    private val viewModel: ProfileViewModel,
    private val showRegister: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showRegister.value = true
        viewModel.clearLoginState()
    }
}
