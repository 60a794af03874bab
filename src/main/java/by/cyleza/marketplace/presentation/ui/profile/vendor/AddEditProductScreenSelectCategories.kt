/*
 * Confirm action of the category dialog: it copies the temporary picks into the committed
 * selection and closes the dialog.
 */
package by.cyleza.marketplace.presentation.ui.profile.vendor

import androidx.compose.runtime.MutableState

internal class AddEditProductScreenSelectCategories(
    private val tempSelectedCategories: MutableState<List<Int>>,
    private val selectedCategories: MutableState<List<Int>>,
    private val showCategoryDialog: MutableState<Boolean>
) : () -> Unit {
    /**
     * Commits the picks made in the dialog, then closes it.
     */
    override fun invoke() {
        // The list is replaced, not merged, so categories unticked in the dialog are removed from
        // the selection as well.
        selectedCategories.value = tempSelectedCategories.value
        // Closed only after the copy, so the dialog does not close while the old selection is
        // still in place.
        showCategoryDialog.value = false
    }
}
