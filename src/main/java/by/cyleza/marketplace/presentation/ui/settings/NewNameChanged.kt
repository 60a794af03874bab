/*
 * Text-change callback that copies each edited value into the shared name state.
 */
package by.cyleza.marketplace.presentation.ui.settings

import androidx.compose.runtime.MutableState

internal class NewNameChanged(
    private val newName: MutableState<String>
) : (String) -> Unit {
    override operator fun invoke(name: String) {
        newName.value = name
    }
}
