/*
 * Confirm action sharing Compose state with the name dialog.
 */
package by.cyleza.marketplace.presentation.ui.settings

import androidx.compose.runtime.MutableState

internal class ChangeNameConfirm(
    private val newName: MutableState<String>,
    private val showChangeNameDialog: MutableState<Boolean>
) : () -> Unit {
    override operator fun invoke() {
        // An empty name leaves the dialog open and the text unchanged.
        if (newName.value.isNotEmpty()) {
            showChangeNameDialog.value = false
            newName.value = ""
        }
    }
}
