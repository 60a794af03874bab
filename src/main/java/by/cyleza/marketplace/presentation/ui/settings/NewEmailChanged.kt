package by.cyleza.marketplace.presentation.ui.settings

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Lambda

internal class NewEmailChanged(
    private val newEmail: MutableState<String>
) : Lambda<Unit>(1), (String) -> Unit {
    /**
     * Stores raw input; the '@' check runs in ChangeEmailConfirm.
     */
    override operator fun invoke(it: String) {
        newEmail.value = it
    }
}
