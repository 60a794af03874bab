package by.cyleza.marketplace.presentation.ui.settings

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Lambda

internal class OldPasswordChanged(
    private val oldPassword: MutableState<String>
) : Lambda<Unit>(1), (String) -> Unit {
    /**
     * Stores every edit verbatim, so empty input clears the old password.
     */
    override operator fun invoke(it: String) {
        oldPassword.value = it
    }
}
