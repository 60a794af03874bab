/*
 * Draws the header row shared by profile sub-screens: a back arrow button that calls onBack, with
 * the given title beside it. It keeps no state, and callers pass the title, which may be empty
 * while their data loads.
 */
package by.cyleza.marketplace.presentation.ui.profile

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import by.cyleza.marketplace.R
import by.cyleza.marketplace.presentation.ui.theme.ProductCardTheme

// Строка «назад» с заголовком для экранов, открытых из профиля
@Composable
internal fun ProfileBackBar(title: String, onBack: () -> Unit) {
    // Only horizontal padding is applied, because the icon button provides its own touch area.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        IconButton(onClick = onBack) {
            // The AutoMirrored arrow flips in right-to-left layouts. The content description gives
            // screen readers the back label.
            Icon(
                Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = stringResource(R.string.back),
                tint = ProductCardTheme.primaryBlue
            )
        }
        // No maxLines is set, so a long title wraps beside the icon.
        Text(
            text = title,
            style = MaterialTheme.typography.titleMedium.copy(
                color = ProductCardTheme.primaryBlue,
                fontWeight = FontWeight.W700
            )
        )
    }
}
