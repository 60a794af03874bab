/*
 * Dismiss action that hides the password dialog without clearing either typed field.
 */
package by.cyleza.marketplace.presentation.ui.settings

import androidx.compose.runtime.MutableState

internal class CloseChangePasswordDialog(
    private val showChangePasswordDialog: MutableState<Boolean>
) : () -> Unit {
    override operator fun invoke() {
        showChangePasswordDialog.value = false
    }

}
