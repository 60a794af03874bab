/*
 * Draws the checkout payment-method section inside a caller's layout: a bold heading followed by
 * two radio rows. Both rows read one shared string state, and each is selected only while that
 * state equals its fixed key, "platform" or "direct". Clicks go to callback objects built from
 * that same state. setPaymentMethod writes a method string into a state holder of this kind.
 */
package by.cyleza.marketplace.presentation.ui.checkout

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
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

private class PaymentMethodContent(
    private val paymentMethod: MutableState<String>,
) {

    /**
     * Declared as a member extension on ColumnScope, so a call needs both an instance and a
     * ColumnScope receiver; the body itself never uses the scope.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = stringResource(R.string.checkout_payment_method),
                style = MaterialTheme.typography.titleMedium.copy(
                    color = ProductCardTheme.primaryBlue,
                    fontWeight = FontWeight.W700
                )
            )

            Spacer(modifier = Modifier.height(8.dp))

            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // remember keyed on the state object keeps the same click callback across
                // recompositions and rebuilds it only when a different state holder is passed in.
                RadioButton(
                    selected = paymentMethod.value == "platform",
                    onClick = remember(paymentMethod) { SelectPlatformPayment(paymentMethod) },
                    colors = RadioButtonDefaults.colors(
                        selectedColor = ProductCardTheme.accentGold
                    )
                )
                Text(
                    text = stringResource(R.string.checkout_payment_platform),
                    style = MaterialTheme.typography.bodyMedium.copy(
                        color = ProductCardTheme.primaryBlue
                    ),
                )
            }

            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Mirrors the platform row with the key "direct". Since both rows compare the same
                // value, at most one of them shows as selected.
                RadioButton(
                    selected = paymentMethod.value == "direct",
                    onClick = remember(paymentMethod) { SelectDirectPayment(paymentMethod) },
                    colors = RadioButtonDefaults.colors(
                        selectedColor = ProductCardTheme.accentGold
                    )
                )
                Text(
                    text = stringResource(R.string.checkout_payment_direct),
                    style = MaterialTheme.typography.bodyMedium.copy(
                        color = ProductCardTheme.primaryBlue
                    ),
                )
            }
        }
    }
}

/** Записывает выбранный способ оплаты */
internal fun setPaymentMethod(paymentMethod: MutableState<String>, method: String) {
    // The value is stored without checking it against the two keys, so any other string leaves
    // both radio buttons unselected.
    paymentMethod.value = method
}
