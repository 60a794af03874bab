/*
 * Renames the attribute at a fixed index, keeping its other fields through copy.
 */
package by.cyleza.marketplace.presentation.ui.profile.vendor

import androidx.compose.runtime.MutableState

internal class RenameAttributeAction(
    private val attributes: MutableState<List<Attribute>>,
    private val index: Int
) : (String) -> Unit {
    override fun invoke(name: String) {
        // Only the name changes; the whole list is replaced so the state receives a new value.
        attributes.value = attributes.value.toMutableList().also { l -> l[index] = l[index].copy(name = name) }
    }
}
