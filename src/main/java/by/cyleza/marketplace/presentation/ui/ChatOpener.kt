package by.cyleza.marketplace.presentation.ui

import android.net.Uri
import androidx.navigation.NavHostController

/** Открытие чата */
internal class ChatOpener(private val navController: NavHostController) : (Int, String, Int, String) -> Unit {
    override fun invoke(
        vendorId: Int,
        vendorName: String,
        productId: Int,
        productName: String,
    ) {
        // When either id is zero or negative, nothing happens and no error is raised.
        if (vendorId > 0 && productId > 0) {
            // Names are URL-encoded, so "Red Mug 1/2" fits one route segment; navigation decodes
            // them back for the chat.
            navController.navigate("chat/$vendorId/${Uri.encode(vendorName)}/$productId/${Uri.encode(productName)}")
        }
    }
}
