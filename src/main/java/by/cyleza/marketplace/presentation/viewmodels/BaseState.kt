/*
 * Describes screen state as loading, a success carrying data, or an error message.
 */
package by.cyleza.marketplace.presentation.viewmodels

/**
 * Базовое состояние UI
 */
sealed class BaseState {
    object Loading : BaseState()
    data class Success<T>(val data: T) : BaseState()
    data class Error(val message: String) : BaseState()
}
