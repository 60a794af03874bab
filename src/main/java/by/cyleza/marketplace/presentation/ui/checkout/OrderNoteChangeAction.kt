/*
 * Adapts a String state into a callback that replaces its value with each note it receives.
 */
package by.cyleza.marketplace.presentation.ui.checkout

import androidx.compose.runtime.MutableState

private class OrderNoteChangeAction(
    private val orderNote: MutableState<String>,
) : (String) -> Unit {

    override fun invoke(note: String) {
        orderNote.value = note
    }
}
