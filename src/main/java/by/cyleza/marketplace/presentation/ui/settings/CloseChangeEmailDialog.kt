/*
 * Dismiss action that hides the email dialog without clearing its typed text.
 */
package by.cyleza.marketplace.presentation.ui.settings

import androidx.compose.runtime.MutableState

internal class CloseChangeEmailDialog(
    private val showChangeEmailDialog: MutableState<Boolean>
) : () -> Unit {
    override operator fun invoke() {
        showChangeEmailDialog.value = false
    }

}
