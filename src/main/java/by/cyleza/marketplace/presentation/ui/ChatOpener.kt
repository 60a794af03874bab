package by.cyleza.marketplace.presentation.ui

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
            // Spaces become underscores, so "Red Mug" becomes "Red_Mug" and fits one route
            // segment.
            navController.navigate("chat/$vendorId/${vendorName.replace(" ", "_")}/$productId/${productName.replace(
                " ",
                "_",
            )}")
        }
    }
}
