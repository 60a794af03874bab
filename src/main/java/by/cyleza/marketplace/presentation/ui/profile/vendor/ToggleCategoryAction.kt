/*
 * Adds or removes one category id in a pending selection list, based on whether it was selected
 * when this action was built.
 */
package by.cyleza.marketplace.presentation.ui.profile.vendor

import androidx.compose.runtime.MutableState

import by.cyleza.marketplace.data.api.Category

internal class ToggleCategoryAction(
    private val isSelected: Boolean,
    private val category: Category,
    private val tempSelectedCategories: MutableState<List<Int>>
) : () -> Unit {
    override fun invoke() {
        // isSelected is fixed at construction, so calling this twice repeats the same step rather
        // than toggling back.
        tempSelectedCategories.value = tempSelectedCategories.value.let { list ->
            if (isSelected) {
                // Removes only the first match: [3, 5, 5] minus 5 gives [3, 5].
                list - category.id
            } else {
                // Appends even if the id is already present.
                list + category.id
            }
        }
    }
}
