/*
 * Renders the body of a category-picking dialog: a title and hint, a lazy list built from the
 * categories and the temporary selection, and a row with cancel and confirm buttons. The list and
 * both click handlers receive the same MutableState holders given to the constructor, so they
 * share the temporary selection, the final selection and the dialog-visibility flag with the
 * caller. The cancel handler gets only the visibility flag. The confirm handler gets the temporary
 * list, the final list and the flag.
 */
package by.cyleza.marketplace.presentation.ui.profile.vendor

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import by.cyleza.marketplace.data.api.Category
import by.cyleza.marketplace.presentation.ui.theme.ProductCardTheme

/**
 * Keeps no state of its own: every value it shows or changes lives in holders owned by the caller.
 */
internal class AddEditProductScreenColumnContent(
    private val categoriesList: MutableState<List<Category>>,
    private val tempSelectedCategories: MutableState<List<Int>>,
    private val showCategoryDialog: MutableState<Boolean>,
    private val selectedCategories: MutableState<List<Int>>
) {

    @Composable
    operator fun invoke(scope: ColumnScope) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(
                text = "Выберите категории",
                style = MaterialTheme.typography.titleMedium.copy(
                    color = ProductCardTheme.primaryBlue,
                    fontWeight = FontWeight.W700
                )
            )
            Text(
                text = "Можно выбрать несколько",
                style = MaterialTheme.typography.bodySmall.copy(
                    color = ProductCardTheme.textMuted
                )
            )
            Spacer(modifier = Modifier.height(8.dp))

            LazyColumn(
                content = remember(categoriesList, tempSelectedCategories) {
                    AddEditProductScreenLazyListContent(
                        categoriesList = categoriesList,
                        tempSelectedCategories = tempSelectedCategories
                    )
                }
            )

          // Both buttons use weight 1f, so they split the row's width equally after the 8 dp gap
          // between them.
          Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                Button(
                    modifier = Modifier.weight(1f),
                    onClick = remember(showCategoryDialog) {
                        AddEditProductScreenShowCategoryDialog(
                            showCategoryDialog = showCategoryDialog)
                    },
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color(0xFFE0E0E0),
                        contentColor = Color.Black
                    ),
                    content = { Text("Отмена") }
                )
                Button(
                    modifier = Modifier.weight(1f),
                    onClick = remember(selectedCategories, tempSelectedCategories, showCategoryDialog) {
                        AddEditProductScreenSelectCategories(
                            tempSelectedCategories = tempSelectedCategories,
                            selectedCategories = selectedCategories,
                            showCategoryDialog = showCategoryDialog)
                    },
                    colors = ButtonDefaults.buttonColors(
                        containerColor = ProductCardTheme.accentGold,
                        contentColor = Color(0xFF1A1A1A)
                    ),
                    content =  { Text("Выбрать") }
                )
            }
        }
    }
}
