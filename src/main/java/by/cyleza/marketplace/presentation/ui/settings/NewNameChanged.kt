package by.cyleza.marketplace.presentation.ui.settings

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Lambda

internal class NewNameChanged(
    private val newName: MutableState<String>
) : Lambda<Unit>(1), (String) -> Unit {
    /**
     * Copies each edit unchanged; emptiness is checked in ChangeNameConfirm.
     */
    override operator fun invoke(it: String) {
        newName.value = it
    }
}
