/*
 * Confirm action sharing Compose state with the email dialog.
 */
package by.cyleza.marketplace.presentation.ui.settings

import androidx.compose.runtime.MutableState

internal class ChangeEmailConfirm(
    private val newEmail: MutableState<String>,
    private val showChangeEmailDialog: MutableState<Boolean>
) : () -> Unit {
    override operator fun invoke() {
        // Any value lacking '@' leaves the dialog open and the text unchanged.
        if (newEmail.value.isNotEmpty() && newEmail.value.contains("@")) {
            showChangeEmailDialog.value = false
            newEmail.value = ""
        }
    }
}
