package by.cyleza.marketplace.presentation.ui.productdetail

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import by.cyleza.marketplace.data.models.SendMessageResponse
import by.cyleza.marketplace.data.models.User

// These helpers read and write state values that the screen's composables capture through delegates.
fun isDescriptionExpanded(showDescriptionDelegate: MutableState<Boolean>): Boolean =
    showDescriptionDelegate.value

/**
 * Assigning value notifies the readers of this state, so composables that read it recompose.
 */
fun writeShowDescription(showDescriptionDelegate: MutableState<Boolean>, value: Boolean) {
    showDescriptionDelegate.value = value
}

/**
 * The private helpers can only be called from within this file.
 */
private fun readShowMessageDialog(showMessageDialogDelegate: MutableState<Boolean>): Boolean =
    showMessageDialogDelegate.value

private fun writeShowMessageDialog(showMessageDialogDelegate: MutableState<Boolean>, value: Boolean) {
    showMessageDialogDelegate.value = value
}

private fun readMessageSubject(messageSubjectDelegate: MutableState<String>): String =
    messageSubjectDelegate.value

private fun writeMessageSubject(messageSubjectDelegate: MutableState<String>, value: String) {
    messageSubjectDelegate.value = value
}

private fun readMessageText(messageTextDelegate: MutableState<String>): String =
    messageTextDelegate.value

private fun writeMessageText(messageTextDelegate: MutableState<String>, value: String) {
    messageTextDelegate.value = value
}

/**
 * Only a reader exists because the parameter is a read-only State, so the send result can only be
 * changed by whoever owns that state.
 */
private fun readSendResult(sendResultDelegate: State<SendMessageResponse?>): SendMessageResponse? =
    sendResultDelegate.value

/**
 * Read-only for the same reason: the current user is set by the owner of this State.
 */
private fun readCurrentUser(currentUserDelegate: State<User?>): User? =
    currentUserDelegate.value

fun setShowLoginDialog(showLoginDialogDelegate: MutableState<Boolean>, value: Boolean) {
    showLoginDialogDelegate.value = value
}

fun readSelectedCurrency(selectedCurrencyDelegate: MutableState<String>): String =
    selectedCurrencyDelegate.value

fun writeSelectedCurrency(selectedCurrencyDelegate: MutableState<String>, value: String) {
    selectedCurrencyDelegate.value = value
}

fun readConvertedPrice(convertedPriceDelegate: MutableState<Double?>): Double? =
    convertedPriceDelegate.value

fun writeConvertedPrice(convertedPriceDelegate: MutableState<Double?>, value: Double?) {
    convertedPriceDelegate.value = value
}

fun readExchangeRates(exchangeRatesDelegate: MutableState<Map<String, Double>>): Map<String, Double> =
    exchangeRatesDelegate.value

/**
 * Compose observes only assignments to value, so a changed set of rates must be passed in as a
 * whole new map.
 */
fun writeExchangeRates(exchangeRatesDelegate: MutableState<Map<String, Double>>, value: Map<String, Double>) {
    exchangeRatesDelegate.value = value
}
