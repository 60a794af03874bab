/*
 * Wraps reads and writes of Compose state holders for the product detail screen: description and
 * dialog visibility flags, message subject and text, the send result, the current user, the chosen
 * currency, a converted price and a currency-to-rate map. Each function only gets or sets the
 * holder's value, so callers pass the holder itself rather than a copied value. Any composition
 * that reads a MutableState sees a write made through it. The private functions can be called only
 * from within this file.
 */
package by.cyleza.marketplace.presentation.ui.productdetail

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import by.cyleza.marketplace.data.models.SendMessageResponse
import by.cyleza.marketplace.data.models.User

// These helpers read and write state values that the screen's composables capture through delegates.
fun isDescriptionExpanded(showDescriptionState: MutableState<Boolean>): Boolean =
    showDescriptionState.value

fun writeShowDescription(showDescriptionState: MutableState<Boolean>, value: Boolean) {
    showDescriptionState.value = value
}

private fun readShowMessageDialog(showMessageDialogState: MutableState<Boolean>): Boolean =
    showMessageDialogState.value

private fun writeShowMessageDialog(showMessageDialogState: MutableState<Boolean>, value: Boolean) {
    showMessageDialogState.value = value
}

private fun readMessageSubject(messageSubjectState: MutableState<String>): String =
    messageSubjectState.value

private fun writeMessageSubject(messageSubjectState: MutableState<String>, value: String) {
    messageSubjectState.value = value
}

private fun readMessageText(messageTextState: MutableState<String>): String =
    messageTextState.value

private fun writeMessageText(messageTextState: MutableState<String>, value: String) {
    messageTextState.value = value
}

/**
 * Takes a read-only State, so this file offers a read but no write for the send result, and a null
 * value is returned as is.
 */
private fun readSendResult(sendResultState: State<SendMessageResponse?>): SendMessageResponse? =
    sendResultState.value

private fun readCurrentUser(currentUserState: State<User?>): User? =
    currentUserState.value

fun setShowLoginDialog(showLoginDialogState: MutableState<Boolean>, value: Boolean) {
    showLoginDialogState.value = value
}

fun readSelectedCurrency(selectedCurrencyState: MutableState<String>): String =
    selectedCurrencyState.value

fun writeSelectedCurrency(selectedCurrencyState: MutableState<String>, value: String) {
    selectedCurrencyState.value = value
}

/**
 * Null is a valid value here and is stored or returned unchanged, with no conversion done in this
 * file.
 */
fun readConvertedPrice(convertedPriceState: MutableState<Double?>): Double? =
    convertedPriceState.value

fun writeConvertedPrice(convertedPriceState: MutableState<Double?>, value: Double?) {
    convertedPriceState.value = value
}

fun readExchangeRates(exchangeRatesState: MutableState<Map<String, Double>>): Map<String, Double> =
    exchangeRatesState.value

/**
 * The new map replaces the previous one as a whole, and nothing is merged with the old entries.
 */
fun writeExchangeRates(exchangeRatesState: MutableState<Map<String, Double>>, value: Map<String, Double>) {
    exchangeRatesState.value = value
}
