/*
 * Reads the vendor and product ids and names from the back-stack entry's arguments and shows
 * ChatScreen with them, with back navigation popping the current entry.
 */
package by.cyleza.marketplace.presentation.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import by.cyleza.marketplace.presentation.ui.messages.ChatScreen

/**
 * Класс, отвечающий на отображение экрана [ChatScreen]
 */
internal class ChatDestination(
    private val navController: NavHostController
) {
    /**
     * Основной Composable
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Bundle.getInt returns 0 for an absent key, so a missing vendorId or productId also ends
        // up as 0. The ?: 0 fallback applies only when the entry has no arguments at all.
        val vendorId: Int = backStackEntry.arguments?.getInt("vendorId") ?: 0
        // getString returns null for an absent key, so the default name covers both a missing key
        // and missing arguments.
        val vendorName: String = backStackEntry.arguments?.getString("vendorName") ?: "Продавец"
        val productId: Int = backStackEntry.arguments?.getInt("productId") ?: 0
        val productName: String = backStackEntry.arguments?.getString("productName") ?: "Товар"
        ChatScreen(
            vendorId = vendorId,
            vendorName = vendorName,
            productId = productId,
            productName = productName,
            onBack = { navController.popBackStack() }
        )
    }
}
