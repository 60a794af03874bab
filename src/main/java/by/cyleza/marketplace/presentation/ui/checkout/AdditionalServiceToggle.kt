/*
 * Acts as a (Boolean) -> Unit callback that adds or removes one service name in shared list state.
 */
package by.cyleza.marketplace.presentation.ui.checkout

import androidx.compose.runtime.MutableState

internal class AdditionalServiceToggle(
    private val service: String,
    private val additionalServices: MutableState<List<String>>
) : (Boolean) -> Unit {
    override fun invoke(isChecked: Boolean) {
        // Assigns a new list, so Compose readers of the state recompose.
        additionalServices.value = if (isChecked) {
            additionalServices.value + service
        } else {
            additionalServices.value - service
        }
    }
}
