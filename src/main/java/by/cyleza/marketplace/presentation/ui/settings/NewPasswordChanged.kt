package by.cyleza.marketplace.presentation.ui.settings

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Lambda

internal class NewPasswordChanged(
    private val newPassword: MutableState<String>
) : Lambda<Unit>(1), (String) -> Unit {
    /**
     * Writes each edit straight into state, with no trimming or checks.
     */
    override operator fun invoke(it: String) {
        newPassword.value = it
    }
}
