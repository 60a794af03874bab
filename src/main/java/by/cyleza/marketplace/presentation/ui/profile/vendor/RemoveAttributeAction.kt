/*
 * Deletes the attribute at a fixed index from the shared list state.
 */
package by.cyleza.marketplace.presentation.ui.profile.vendor

import androidx.compose.runtime.MutableState

internal class RemoveAttributeAction(
    private val attributes: MutableState<List<Attribute>>,
    private val index: Int
) : () -> Unit {
    override fun invoke() {
        // Later attributes shift down by one, so actions built with their old indices now point at
        // different elements.
        attributes.value = attributes.value.toMutableList().also { l -> l.removeAt(index) }
    }
}
