/*
 * Shows OrdersScreen for its route. No route arguments are read, and back navigation pops the
 * current entry off the NavHostController's back stack.
 */
package by.cyleza.marketplace.presentation.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import by.cyleza.marketplace.presentation.ui.profile.OrdersScreen

/**
 * Класс, отвечающий на отображение экрана [OrdersScreen]
 */
internal class OrdersDestination(
    private val navController: NavHostController
) {
    /**
     * Основной Composable
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        OrdersScreen(
            onBack = { navController.popBackStack() }
        )
    }
}
