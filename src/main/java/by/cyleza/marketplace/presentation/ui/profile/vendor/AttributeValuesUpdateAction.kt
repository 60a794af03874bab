/*
 * Rewrites the values of the attribute at a fixed index from comma-separated text and stores a new
 * list in the shared state.
 */
package by.cyleza.marketplace.presentation.ui.profile.vendor

import androidx.compose.runtime.MutableState

internal class AttributeValuesUpdateAction(
    private val attributes: MutableState<List<Attribute>>,
    private val index: Int
) : (String) -> Unit {
    override fun invoke(values: String) {
        // Comma-separated input becomes a list of trimmed, non-empty values
        attributes.value = attributes.value.toMutableList().also { ll ->
            ll[index] = ll[index].copy(values = values.split(",").map(String::trim).filter { it.isNotEmpty() })
        }
    }
}
