/*
 * Drives the sign-up screen. Register runs the register use case in viewModelScope and publishes
 * Loading, then either Success with the returned user or Error, while the loading flag brackets
 * the call. clearState resets the outcome to null once the screen has handled it.
 */
package by.cyleza.marketplace.presentation.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import by.cyleza.marketplace.data.models.RegisterRequest
import by.cyleza.marketplace.data.models.User
import by.cyleza.marketplace.domain.usecases.RegisterUseCase
import by.cyleza.marketplace.utils.TokenManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class RegisterViewModel(
    private val registerUseCase: RegisterUseCase,
    private val tokenManager: TokenManager
) : ViewModel() {

    private val _registerState = MutableStateFlow<BaseState?>(null)
    val registerState: StateFlow<BaseState?> = _registerState.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    fun register(request: RegisterRequest) {
        viewModelScope.launch {
            _isLoading.value = true
            _registerState.value = BaseState.Loading

            try {
                val result = registerUseCase(request)

                result.onSuccess { response: User ->
                    _registerState.value = BaseState.Success(response)
                }

                // Failures without a message get a fixed fallback text. An exception thrown by the
                // use case ends in the same Error state with a different fallback.
                result.onFailure { error ->
                    _registerState.value = BaseState.Error(error.message ?: "Ошибка регистрации")
                }

            } catch (e: Exception) {
                _registerState.value = BaseState.Error(e.message ?: "Неизвестная ошибка")
            }

            // Cleared after either branch or a caught exception.
            _isLoading.value = false
        }
    }

    fun clearState() {
        _registerState.value = null
    }
}
