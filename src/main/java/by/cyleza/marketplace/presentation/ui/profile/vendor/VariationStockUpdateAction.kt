/*
 * Replaces the stock text of the variation at a fixed index in the shared list state.
 */
package by.cyleza.marketplace.presentation.ui.profile.vendor

import androidx.compose.runtime.MutableState

internal class VariationStockUpdateAction(
    private val variations: MutableState<List<Variation>>,
    private val index: Int
) : (String) -> Unit {
    override fun invoke(stock: String) {
        // The text is stored unparsed, so it may not be a number.
        variations.value = variations.value.toMutableList().also { ll ->
            ll[index] = ll[index].copy(stock = stock)
        }
    }
}
