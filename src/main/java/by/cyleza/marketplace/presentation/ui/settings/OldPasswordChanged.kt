/*
 * Text-change callback storing each edited value in the shared old-password state, unvalidated.
 */
package by.cyleza.marketplace.presentation.ui.settings

import androidx.compose.runtime.MutableState

internal class OldPasswordChanged(
    private val oldPassword: MutableState<String>
) : (String) -> Unit {
    override operator fun invoke(password: String) {
        oldPassword.value = password
    }
}
