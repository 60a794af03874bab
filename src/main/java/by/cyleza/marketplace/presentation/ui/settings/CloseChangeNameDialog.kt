package by.cyleza.marketplace.presentation.ui.settings

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Lambda

internal class CloseChangeNameDialog(
    private val showChangeNameDialog: MutableState<Boolean>
) : Lambda<Unit>(0), () -> Unit {
    /**
     * Hides the dialog but keeps newName, unlike ChangeNameConfirm.
     */
    override operator fun invoke() {
        showChangeNameDialog.value = false
    }

}
