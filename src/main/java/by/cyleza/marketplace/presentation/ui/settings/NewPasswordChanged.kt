/*
 * Text-change callback storing each edited value in the shared new-password state, unvalidated.
 */
package by.cyleza.marketplace.presentation.ui.settings

import androidx.compose.runtime.MutableState

internal class NewPasswordChanged(
    private val newPassword: MutableState<String>
) : (String) -> Unit {
    override operator fun invoke(password: String) {
        newPassword.value = password
    }
}
