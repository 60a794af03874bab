/*
 * Renders a product description card inside the caller's ColumnScope. It shows a padded column
 * with a title row ending in an arrow, and, while isDescriptionExpanded reports true for
 * showDescription, either the description with markup stripped or a fallback message. This code
 * never writes showDescription, so toggling is handled by the caller.
 */
package by.cyleza.marketplace.presentation.ui.productdetail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import by.cyleza.marketplace.R
import by.cyleza.marketplace.data.models.Product
import by.cyleza.marketplace.presentation.ui.theme.ProductCardTheme

/**
 * Содержимое карточки описания: заголовок со стрелкой и, если описание
 * раскрыто, текст описания с вырезанными HTML-тегами.
 */
@Composable
fun ColumnScope.ProductDescriptionColumnContent(
    product: Product,
    showDescription: MutableState<Boolean>
) {
    // All content sits in one full-width column with 16dp of padding on every side.
    Column(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // SpaceBetween pushes the title to the start edge and the arrow to the end edge.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                text = stringResource(R.string.product_description),
                style = MaterialTheme.typography.titleSmall.copy(
                    color = ProductCardTheme.primaryBlue,
                    fontWeight = FontWeight.W600
                )
            )
            // The arrow is display-only text, and no click handler is attached to it here.
            Text(
                text = if (isDescriptionExpanded(showDescription)) "▲" else "▼",
                color = ProductCardTheme.textMuted,
                fontSize = 16.sp
            )
        }
        // When collapsed, nothing after the title row is emitted, not even the spacer.
        if (isDescriptionExpanded(showDescription)) {
            Spacer(modifier = Modifier.height(12.dp))
            // A null description becomes an empty string, so it ends in the no-description
            // message.
            val htmlContent = product.description ?: ""
            // Очищаем HTML теги для простого отображения
            val cleanText = htmlContent
                .replace(Regex("<[^>]*>"), "") // Удаляем все HTML теги
                .replace(Regex("\\s+"), " ") // Множественные пробелы в один
                .trim()
            // Example: "<p>Red</p>\n  <b>cotton</b>" loses its tags, then the newline and spaces
            // collapse to one space, giving "Red cotton". Input made only of tags or whitespace
            // trims to empty and takes the else branch.
            if (cleanText.isNotEmpty()) {
                Text(
                    text = cleanText,
                    style = MaterialTheme.typography.bodyMedium.copy(
                        color = ProductCardTheme.textMuted,
                        lineHeight = 22.sp
                    )
                )
            } else {
                // Если нет описания, показываем сообщение
                Text(
                    text = stringResource(R.string.product_no_description),
                    style = MaterialTheme.typography.bodyMedium.copy(
                        color = ProductCardTheme.textMuted
                    )
                )
            }
        }
    }
}
