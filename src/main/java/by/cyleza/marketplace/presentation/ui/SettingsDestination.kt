/*
 * Shows SettingsScreen with the login flag from the ProfileViewModel. Logging out asks the view
 * model to log out and then pops the current entry.
 */
package by.cyleza.marketplace.presentation.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import by.cyleza.marketplace.presentation.ui.settings.SettingsScreen
import by.cyleza.marketplace.presentation.viewmodels.ProfileViewModel

internal class SettingsDestination(
    private val profileViewModel: ProfileViewModel,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // collectAsState recomposes this destination whenever isLoggedIn emits, so SettingsScreen
        // always gets the current flag.
        val isLoggedIn by profileViewModel.isLoggedIn.collectAsState()
        SettingsScreen(
            onBack = { navController.popBackStack() },
            onLogout = {
                profileViewModel.logout()
                navController.popBackStack()
            },
            isLoggedIn = isLoggedIn
        )
    }
}
