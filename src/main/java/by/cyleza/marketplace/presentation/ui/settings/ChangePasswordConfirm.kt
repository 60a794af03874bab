/*
 * Confirm action sharing Compose state with both password fields and the dialog flag.
 */
package by.cyleza.marketplace.presentation.ui.settings

import androidx.compose.runtime.MutableState

internal class ChangePasswordConfirm(
    private val oldPassword: MutableState<String>,
    private val newPassword: MutableState<String>,
    private val showChangePasswordDialog: MutableState<Boolean>
) : () -> Unit {
    override operator fun invoke() {
        // Both fields must be non-empty; then the dialog hides and both are cleared.
        if (oldPassword.value.isNotEmpty() && newPassword.value.isNotEmpty()) {
            showChangePasswordDialog.value = false
            oldPassword.value = ""
            newPassword.value = ""
        }
    }
}
