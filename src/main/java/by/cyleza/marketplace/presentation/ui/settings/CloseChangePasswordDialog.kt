package by.cyleza.marketplace.presentation.ui.settings

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Lambda

internal class CloseChangePasswordDialog(
    private val showChangePasswordDialog: MutableState<Boolean>
) : Lambda<Unit>(0), () -> Unit {
    /**
     * Keeps both password fields filled, unlike ChangePasswordConfirm, which clears them.
     */
    override operator fun invoke() {
        showChangePasswordDialog.value = false
    }

}
