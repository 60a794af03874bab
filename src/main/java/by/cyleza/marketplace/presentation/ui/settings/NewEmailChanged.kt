/*
 * Text-change callback that copies each edited value into the shared email state.
 */
package by.cyleza.marketplace.presentation.ui.settings

import androidx.compose.runtime.MutableState

internal class NewEmailChanged(
    private val newEmail: MutableState<String>
) : (String) -> Unit {
    override operator fun invoke(email: String) {
        newEmail.value = email
    }
}
