/*
 * Click handler that passes the shared payment state and "direct" to setPaymentMethod.
 */
package by.cyleza.marketplace.presentation.ui.checkout

import androidx.compose.runtime.MutableState

internal class SelectDirectPayment(
    private val paymentMethod: MutableState<String>,
) : () -> Unit {
    override fun invoke() = setPaymentMethod(paymentMethod, "direct")
}
