package by.cyleza.marketplace.presentation.ui.profile.vendor

import androidx.compose.runtime.MutableState

internal class AddEditProductScreenShowCategoryDialog(
    private val showCategoryDialog: MutableState<Boolean>
) : () -> Unit {
    /**
     * Closes the category dialog; the picks made in it are dropped.
     */
    override fun invoke() {
        // Only the flag changes; selectedCategories keeps its last committed value.
        showCategoryDialog.value = false
    }
}
