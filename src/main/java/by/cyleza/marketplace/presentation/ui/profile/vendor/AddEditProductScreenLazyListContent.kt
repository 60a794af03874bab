/*
 * Fills the category picker's lazy list from categoriesList, with one checkbox row per category.
 * Picks are written to tempSelectedCategories, not to the committed list, so they take effect only
 * when another action copies them over. Both states are shared with the code that creates this
 * object.
 */
package by.cyleza.marketplace.presentation.ui.profile.vendor

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import by.cyleza.marketplace.data.api.Category

/**
 * Rows of the category picker: one checkbox per category, toggling its id in the temporary list.
 */
internal class AddEditProductScreenLazyListContent(
    private val categoriesList: MutableState<List<Category>>,
    private val tempSelectedCategories: MutableState<List<Int>>
) : (LazyListScope) -> Unit {
    /**
     * Needed for the cast of the key factory to (Int) -> Any below.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope: LazyListScope) {
        // Takes one snapshot of the list, so the count and the item lambda's indexing use the same
        // list.
        val items = categoriesList.value
        // DefaultItemKey gives null, and the lazy list then falls back to its own key per index.
        scope.items(
            count = items.size,
            key = AddEditProductScreenItemKey(DefaultItemKey, items) as (Int) -> Any,
            contentType = AddEditProductScreenContentType(AddEditProductScreenNullContentType, items)
        ) { index ->
            val category = items[index]
            // This is a membership test on a List, so it is linear in the number of picks.
            val isSelected = category.id in tempSelectedCategories.value
            // Built from the selection as it was when the row was drawn, so the toggle acts on
            // that state.
            val onToggle = ToggleCategoryAction(isSelected, category, tempSelectedCategories)
            Row(
                modifier = Modifier.fillMaxWidth().clickable(onClick = onToggle),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The checkbox ignores the new value it receives and calls the same toggle as a
                // row tap, so both paths behave the same.
                Checkbox(checked = isSelected, onCheckedChange = { onToggle() })
                Text(text = category.name)
            }
        }
    }
}
