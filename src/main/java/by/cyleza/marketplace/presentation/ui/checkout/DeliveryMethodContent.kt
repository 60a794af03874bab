/*
 * Renders the checkout delivery-method section: a heading, two filter chips that write "pickup" or
 * "delivery" into a caller-owned MutableState, and a note chosen from that same value. The chips
 * and the note read the state on each recomposition, so one tap updates the selection highlight
 * and the note together.
 */
package by.cyleza.marketplace.presentation.ui.checkout

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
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
import by.cyleza.marketplace.presentation.ui.theme.ProductCardTheme

/**
 * Declared on ColumnScope so it can only be called inside a Column, although the body does not
 * otherwise use the receiver.
 */
@Composable
internal fun ColumnScope.DeliveryMethodContent(deliveryMethod: MutableState<String>) {
    // The inner Column adds 16 dp of padding around the whole section within the caller's column.
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            stringResource(R.string.checkout_delivery_method),
            style = MaterialTheme.typography.titleMedium.copy(
                color = ProductCardTheme.primaryBlue,
                fontWeight = FontWeight.Bold
            )
        )
        // The spacers before and after the chip row keep 8 dp between the heading, the chips and
        // the note.
        Spacer(modifier = Modifier.height(8.dp))
        // SpaceEvenly spreads the two chips with equal gaps across the full row width.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top
        ) {
            // Selected only when the state equals "pickup" exactly, so any other value, including
            // one set elsewhere, leaves this chip unselected.
            FilterChip(
                selected = deliveryMethod.value == "pickup",
                onClick = { deliveryMethod.value = "pickup" },
                label = {
                    Column(horizontalAlignment = Alignment.Start) {
                        Text(
                            stringResource(R.string.checkout_pickup),
                            fontWeight = FontWeight.SemiBold,
                            fontSize = 14.sp
                        )
                    }
                },
                colors = FilterChipDefaults.filterChipColors(
                    selectedContainerColor = ProductCardTheme.accentGold.copy(alpha = 0.2f),
                    selectedLabelColor = ProductCardTheme.accentGold
                )
            )
            // Uses the same gold selected colors as the pickup chip, and tapping it sets
            // "delivery", which deselects pickup.
            FilterChip(
                selected = deliveryMethod.value == "delivery",
                onClick = { deliveryMethod.value = "delivery" },
                label = {
                    Column(horizontalAlignment = Alignment.Start) {
                        Text(
                            stringResource(R.string.checkout_delivery),
                            fontWeight = FontWeight.SemiBold,
                            fontSize = 14.sp
                        )
                    }
                },
                colors = FilterChipDefaults.filterChipColors(
                    selectedContainerColor = ProductCardTheme.accentGold.copy(alpha = 0.2f),
                    selectedLabelColor = ProductCardTheme.accentGold
                )
            )
        }
        Spacer(modifier = Modifier.height(8.dp))
        // Any value other than "pickup", such as "delivery" or an unrecognized one, shows the
        // checkout_delivery_calc text.
        Text(
            if (deliveryMethod.value == "pickup") stringResource(R.string.checkout_pickup_free)
            else stringResource(R.string.checkout_delivery_calc),
            style = MaterialTheme.typography.bodySmall.copy(color = ProductCardTheme.textMuted)
        )
    }
}
