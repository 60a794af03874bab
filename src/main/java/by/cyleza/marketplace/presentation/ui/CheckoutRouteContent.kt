/*
 * Shows the checkout screen as a navigation destination. Back pops one entry. A successful order
 * clears the cart flow and lands on a fresh Catalog.
 */
package by.cyleza.marketplace.presentation.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import by.cyleza.marketplace.presentation.navigation.Screen
import by.cyleza.marketplace.presentation.ui.checkout.CheckoutScreen

/** destination checkout */
internal class CheckoutRouteContent(private val navController: NavHostController) {
    @Suppress("LongMethod", "UnusedParameter")
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Example: with the stack Catalog, Product, Cart, Checkout, the first pop leaves Catalog,
        // Product. Navigating with popUpTo Catalog inclusive then removes that old Catalog and
        // everything above it, leaving a single new Catalog.
        CheckoutScreen(
            0,
            onBack = { navController.popBackStack() },
            onOrderSuccess = {
                navController.popBackStack(Screen.Cart.route, inclusive = true)
                navController.navigate(Screen.Catalog.route) { popUpTo(Screen.Catalog.route) { inclusive = true } }
            },
        )
    }
}
