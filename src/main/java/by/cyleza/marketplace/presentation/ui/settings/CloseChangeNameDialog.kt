/*
 * Dismiss action that hides the name dialog without clearing its typed text.
 */
package by.cyleza.marketplace.presentation.ui.settings

import androidx.compose.runtime.MutableState

internal class CloseChangeNameDialog(
    private val showChangeNameDialog: MutableState<Boolean>
) : () -> Unit {
    override operator fun invoke() {
        showChangeNameDialog.value = false
    }

}
