/*
 * Shows the cart screen as a navigation destination, passing it the stored user id and a callback
 * that pushes the checkout route on top of the cart.
 */
package by.cyleza.marketplace.presentation.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import by.cyleza.marketplace.presentation.ui.cart.CartScreen

/** cart destination */
internal class CartRouteContent(private val userId: Int, private val navController: NavHostController) {
    /**
     * Neither parameter is read, so both unused-parameter warnings are suppressed.
     */
    @Suppress("UNUSED_PARAMETER", "UnusedParameter")
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        CartScreen(
            onProceedToCheckout = { navController.navigate("checkout") },
            userId = userId,
        )
    }
}
