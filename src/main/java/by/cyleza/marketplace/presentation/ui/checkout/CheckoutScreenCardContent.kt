/*
 * Renders the additional-services block of the checkout card: a bold blue heading, one checkbox
 * row per service, then a muted manager-contact note. The selection lives in the shared
 * additionalServices state, a list of service labels. Each checkbox reads its checked flag from
 * that list and hands toggling to an AdditionalServiceToggle built for its own label. Content is
 * an extension on ColumnScope, so it can only be called from inside a Column's content lambda.
 */
package by.cyleza.marketplace.presentation.ui.checkout

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import by.cyleza.marketplace.R
import by.cyleza.marketplace.presentation.ui.theme.ProductCardTheme

/**
 * Keeps no state of its own: the caller owns the MutableState, which this class only reads and
 * passes on to the toggles.
 */
private class CheckoutScreenCardContent(
    private val additionalServices: MutableState<List<String>>,
) {
    @Composable
    fun ColumnScope.Content() {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource(id = R.string.checkout_additional_services),
                style = MaterialTheme.typography.titleMedium.copy(
                    color = ProductCardTheme.primaryBlue,
                    fontWeight = FontWeight.W700
                )
            )
            Spacer(modifier = Modifier.height(8.dp))
            // Services are identified by their localized label text. An entry in
            // additionalServices only shows as checked if it exactly equals one of these strings.
            // The list is rebuilt on every recomposition, always in this order.
            listOf(
                stringResource(id = R.string.checkout_customs),
                stringResource(id = R.string.checkout_certification),
                stringResource(id = R.string.checkout_declaration)
            ).forEach { service ->
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Checkbox(
                        checked = additionalServices.value.contains(service),
                        // Toggles this service in the selected additional services
                        onCheckedChange = remember(additionalServices, service) {
                            // Keying remember on the state and the label reuses one toggle object
                            // across recompositions and creates a new one only when either of them
                            // changes.
                            AdditionalServiceToggle(service, additionalServices)
                        },
                        colors = CheckboxDefaults.colors(
                            checkedColor = ProductCardTheme.accentGold
                        )
                    )
                    Text(
                        text = service,
                        style = MaterialTheme.typography.bodyMedium.copy(
                            color = ProductCardTheme.primaryBlue
                        )
                    )
                }
            }
            // Repeats the 8 dp gap used under the heading, setting the note apart from the
            // checkbox rows.
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = stringResource(id = R.string.checkout_manager_contact),
                style = MaterialTheme.typography.bodySmall.copy(
                    color = ProductCardTheme.textMuted
                )
            )
        }
    }
}
