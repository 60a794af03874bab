/*
 * Wraps a context and message as a no-argument callback that shows them as a long toast.
 */
package by.cyleza.marketplace.presentation.ui.profile

import android.content.Context
import android.widget.Toast

internal class DeliveryToast(
    private val context: Context,
    private val message: String
) : () -> Unit {
    override fun invoke() {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }
}
