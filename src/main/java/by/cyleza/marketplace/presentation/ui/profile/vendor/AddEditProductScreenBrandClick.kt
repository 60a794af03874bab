/*
 * Click handler for one brand entry: invoking it stores that brand's id as the selected brand and
 * closes the brand dialog.
 */
package by.cyleza.marketplace.presentation.ui.profile.vendor

import androidx.compose.runtime.MutableState

import by.cyleza.marketplace.data.api.Brand

internal class AddEditProductScreenBrandClick(
    private val brand: Brand,
    private val selectedBrand: MutableState<Int?>,
    private val showBrandDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        selectedBrand.value = brand.id
        showBrandDialog.value = false
    }
}
