/*
 * Builds the product detail destination. It reads the product id from the route and prefers the
 * shared selected product when its id matches. It collects exchange rates from the catalog view
 * model, and it turns the chat, shop and profile callbacks into navigation calls.
 */
package by.cyleza.marketplace.presentation.ui

import android.net.Uri
import android.util.Log
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import by.cyleza.marketplace.data.models.Product
import by.cyleza.marketplace.presentation.navigation.Screen
import by.cyleza.marketplace.presentation.ui.productdetail.ProductDetailScreen
import by.cyleza.marketplace.presentation.viewmodels.CatalogViewModel

/** product detail destination */
internal class ProductRouteContent(
    private val selectedProduct: MutableState<Product?>,
    private val navController: NavHostController,
    private val catalogViewModel: CatalogViewModel,
) {
    /**
     * Only the scope parameter goes unread; backStackEntry supplies the product id.
     */
    @Suppress("LongMethod", "UNUSED_PARAMETER", "UnusedParameter")
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // A missing arguments bundle or key gives 0, so the id is 0 and only a selected product
        // with id 0 would match.
        val productId = backStackEntry.arguments?.getInt("productId") ?: 0
        // Placeholder product when the selected one does not match the route argument
        val product =
            selectedProduct.value?.takeIf { it.id == productId }
                ?: Product(
                    id = productId,
                    name = "Товар #$productId",
                    price = "299.00",
                    regular_price = "299.00",
                    images = emptyList(),
                    stock_status = "instock",
                    average_rating = "4.5",
                    rating_count = 10,
                )
        // collectAsState subscribes to the rates StateFlow and recomposes this destination
        // whenever they change. Below, chat navigation accepts any ids, including 0, while
        // ChatOpener skips non-positive ones. For example, if the selected product has id 7 but
        // the route carries 12, the screen shows a placeholder with id 12, named with 12, priced
        // 299.00 and with no images.
        val exchangeRates by catalogViewModel.exchangeRates.collectAsState()
        // Vendor and product names are URL-encoded so each name stays one route segment.
        // Profile keeps Catalog on the stack and drops the screens above it.
        ProductDetailScreen(
            product = product,
            onBack = { navController.popBackStack() },
            onOpenChat = { vId, vName, pId, pName ->
                Log.d(
                    "TFSR_DEBUG",
                    "💬 Открытие чата: vendorId=$vId, vendorName=$vName, productId=$pId, productName=$pName",
                )
                navController.navigate("chat/$vId/${Uri.encode(vName)}/$pId/${Uri.encode(pName)}")
            },
            onOpenShop = { vId, vName ->
                Log.d("TFSR_DEBUG", "🏪 Открытие магазина: vendorId=$vId, vendorName=$vName")
                navController.navigate(Screen.VendorShop.passVendorId(vId, vName))
            },
            onNavigateToProfile = {
                navController.navigate(Screen.Profile.route) { popUpTo(Screen.Catalog.route) { inclusive = false } }
            },
            exchangeRates = exchangeRates,
        )
    }
}
