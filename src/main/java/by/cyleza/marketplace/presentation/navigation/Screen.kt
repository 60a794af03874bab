package by.cyleza.marketplace.presentation.navigation

import android.net.Uri

/** Маршруты основного графа навигации */
sealed class Screen(val route: String) {
    /**
     * These route strings also pick the top bar title and the selected bottom tab in
     * MainScreenBars.
     */
    object Catalog : Screen("catalog")
    object Cart : Screen("cart")
    object Messages : Screen("messages")
    object Profile : Screen("profile")
    /**
     * route is the pattern for the graph. Navigate with passProductId, which gives for example
     * "product/42" for id 42.
     */
    object ProductDetail : Screen("product/{productId}") {
        fun passProductId(id: Int): String = "product/$id"
    }
    /**
     * Example: passVendorId(7, "A/B") gives "vendor_shop/7/A%2FB".
     */
    object VendorShop : Screen("vendor_shop/{vendorId}/{vendorName}") {
        // The name is URL-encoded so a "/" in it stays within its route segment
        fun passVendorId(vendorId: Int, vendorName: String): String = "vendor_shop/$vendorId/${Uri.encode(vendorName)}"
    }
}
