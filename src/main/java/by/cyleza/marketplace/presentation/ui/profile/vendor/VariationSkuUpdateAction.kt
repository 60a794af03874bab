/*
 * Replaces the SKU text of the variation at a fixed index in the shared list state.
 */
package by.cyleza.marketplace.presentation.ui.profile.vendor

import androidx.compose.runtime.MutableState

internal class VariationSkuUpdateAction(
    private val variations: MutableState<List<Variation>>,
    private val index: Int
) : (String) -> Unit {
    override fun invoke(sku: String) {
        // An index outside the list throws when this runs.
        variations.value = variations.value.toMutableList().also { ll ->
            ll[index] = ll[index].copy(sku = sku)
        }
    }
}
