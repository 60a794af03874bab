package by.cyleza.marketplace.presentation.ui.settings

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Lambda

internal class CloseChangeEmailDialog(
    private val showChangeEmailDialog: MutableState<Boolean>
) : Lambda<Unit>(0), () -> Unit {
    override operator fun invoke() {
        // Hides the dialog but keeps newEmail, unlike the confirm action, which clears it.
        showChangeEmailDialog.value = false
    }

}
