/*
 * Renders a full-width, single-line search field whose text lives in a MutableState owned by the
 * caller, so the caller sees each edit. Every text change, and every press of the keyboard's
 * Search action, applies the same two-character rule. Two or more characters set isSearching to
 * true and are passed to viewModel.searchProducts, while shorter text sends an empty query
 * instead. isSearching is only ever set to true here.
 */
package by.cyleza.marketplace.presentation.ui

import android.util.Log
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import by.cyleza.marketplace.presentation.ui.theme.ProductCardTheme
import by.cyleza.marketplace.presentation.viewmodels.CatalogViewModel

// Search Bar Component
@Composable
fun MainScreenSearchBar(
    viewModel: CatalogViewModel,
    searchQuery: MutableState<String>,
    isSearching: MutableState<Boolean>
) {
    
    // The Box provides the 12 dp side margins and centers the field, and the field fills the
    // remaining width.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp),
        contentAlignment = Alignment.Center
    ) {
        // The shown value is read from searchQuery, so the text only changes because onValueChange
        // writes it back first. The search call then uses the new text.
        OutlinedTextField(
            value = searchQuery.value,
            onValueChange = { query ->
                searchQuery.value = query
                Log.d("TFSR_DEBUG", "🔍 onValueChange: query='$query', length=${query.length}")
                
                                    // Если введено не меньше двух символов, запускаем поиск
                    if (query.length >= 2) {
                        // Example: typing "a" then "b" sends "" on the first keystroke, then sends
                        // "ab" and sets this flag on the second.
                        isSearching.value = true
                        Log.d("TFSR_DEBUG", "🔍 onValueChange: вызываем searchProducts('$query')")
                        // This runs on every qualifying keystroke, so typing "abc" calls
                        // searchProducts with "ab" and then with "abc".
                        viewModel.searchProducts(query)
                    } else {
                        // Иначе сбрасываем поиск
                        Log.d("TFSR_DEBUG", "🔍 onValueChange: вызываем searchProducts('') (сброс)")
                        // This covers an empty field and a single character, such as after
                        // deleting back to "a".
                        viewModel.searchProducts("")
                    }
            },
            modifier = Modifier
                .fillMaxWidth()
                .height(52.dp)
                .shadow(
                    elevation = 2.dp,
                    shape = RoundedCornerShape(18.dp),
                    spotColor = ProductCardTheme.accentGold.copy(alpha = 0.2f)
                ),
            singleLine = true,
            textStyle = TextStyle(
                color = Color.Black,
                fontSize = 12.sp,
                textAlign = TextAlign.Start // Убираем центрирование
            ),
            placeholder = {
                // Пустой placeholder
            },
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = Color.Black,
                unfocusedTextColor = Color.Black,
                focusedContainerColor = Color.White,
                unfocusedContainerColor = Color.White,
                focusedBorderColor = ProductCardTheme.accentGold,
                unfocusedBorderColor = ProductCardTheme.accentGold.copy(alpha = 0.3f),
                focusedPlaceholderColor = Color.Gray.copy(alpha = 0.6f),
                unfocusedPlaceholderColor = Color.Gray.copy(alpha = 0.6f)
            ),
            shape = RoundedCornerShape(18.dp),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(
                onSearch = {
                    Log.d("TFSR_DEBUG", "🔍 onSearch (Enter) нажат, searchQuery='${searchQuery.value}'")
                    // Если введено не меньше двух символов, запускаем поиск
                    if (searchQuery.value.length >= 2) {
                        // onSearch reads searchQuery.value, which onValueChange has already
                        // updated, so pressing Search repeats the call last made for the current
                        // text.
                        isSearching.value = true
                        Log.d("TFSR_DEBUG", "🔍 onSearch: вызываем searchProducts('${searchQuery.value}')")
                        viewModel.searchProducts(searchQuery.value)
                    } else {
                        // Иначе сбрасываем поиск
                        Log.d("TFSR_DEBUG", "🔍 onSearch: вызываем searchProducts('') (сброс)")
                        // This is the same fallback as while typing, so pressing Search with one
                        // character sends an empty query rather than that character.
                        viewModel.searchProducts("")
                    }
                }
            )
        )
    }
}
