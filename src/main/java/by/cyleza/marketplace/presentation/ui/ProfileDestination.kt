/*
 * Turns each ProfileScreen action into a navigation call on the NavHostController. Messages and
 * product detail use Screen routes, and every other target uses a plain string route. The
 * ProfileViewModel it receives is handed to the screen unchanged.
 */
package by.cyleza.marketplace.presentation.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import by.cyleza.marketplace.data.models.Product
import by.cyleza.marketplace.presentation.navigation.Screen
import by.cyleza.marketplace.presentation.ui.profile.ProfileScreen
import by.cyleza.marketplace.presentation.viewmodels.ProfileViewModel

/**
 * selectedProductState comes from the caller. This class only assigns it, on a last-viewed click,
 * and never reads or clears it.
 */
internal class ProfileDestination(
    private val profileViewModel: ProfileViewModel,
    private val navController: NavHostController,
    private val selectedProductState: MutableState<Product?>
) {
    /**
     * The «messages» id check and the slug check in onMenuItemClick are independent. For example,
     * an item with id "messages" and slug "about" runs both navigate calls: the messages route
     * first, then page/about.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // The «messages» item opens the messages screen, an item with a slug its page. The product is stored in
        // selectedProductState before navigating, because only its id goes into the detail route.
        ProfileScreen(
            onMenuItemClick = { menuItem ->
                if (menuItem.id == "messages") navController.navigate(Screen.Messages.route)
                menuItem.slug?.let { slug ->
                    navController.navigate("page/$slug") 
                }
            },
            onSettingsClick = { navController.navigate("settings") },
            onAiAssistantClick = { navController.navigate("ai_assistant") },
            onOrdersClick = { navController.navigate("orders") },
            onFavoritesClick = { navController.navigate("favorites") },
            onLastViewedClick = { product ->
                selectedProductState.value = product
                navController.navigate(Screen.ProductDetail.passProductId(product.id))
            },
            onVendorProductsClick = { navController.navigate("vendor_products") },
            onVendorOrdersClick = { navController.navigate("vendor_orders") },
            onVendorStatsClick = { navController.navigate("vendor_stats") },
            onVendorTariffsClick = { navController.navigate("vendor_tariffs") },
            viewModel = profileViewModel
        )
    }
}
