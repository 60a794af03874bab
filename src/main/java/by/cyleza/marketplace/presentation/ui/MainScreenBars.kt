/*
 * Compose pieces for the main screen's top and bottom bars. The catalog title is the search bar
 * itself, and other routes get a fixed title from string resources. The bottom bar draws four tabs
 * from one list of route, label and icon. Titles and tab highlighting compare the current route
 * string exactly, and the cart badge follows CartViewModel.itemCount as state.
 */
package by.cyleza.marketplace.presentation.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.navigation.NavHostController
import by.cyleza.marketplace.R
import by.cyleza.marketplace.presentation.navigation.Screen
import by.cyleza.marketplace.presentation.viewmodels.CartViewModel
import by.cyleza.marketplace.presentation.viewmodels.CatalogViewModel

/** Заголовок каталога — строка поиска */
@Composable
fun CatalogTopBarTitle(
    searchQuery: MutableState<String>,
    viewModel: CatalogViewModel,
    isSearching: MutableState<Boolean>
) {
    // The MutableState objects pass through unchanged, so what the search bar writes is read by
    // every holder of the same instances.
    MainScreenSearchBar(viewModel = viewModel, searchQuery = searchQuery, isSearching = isSearching)
}

/** Заголовок остальных экранов по маршруту */
@Composable
fun TopBarTitle(currentRoute: String?) {
    // Exact matches only: a pattern route such as product/{productId}, or any unlisted route,
    // falls through to the app name.
    val title = when {
        currentRoute == Screen.Cart.route -> stringResource(R.string.cart_title)
        currentRoute == "checkout" -> stringResource(R.string.checkout_title)
        currentRoute == Screen.Messages.route -> stringResource(R.string.messages_title)
        currentRoute == Screen.Profile.route -> stringResource(R.string.profile_title)
        currentRoute == "settings" -> stringResource(R.string.settings_title)
        else -> stringResource(R.string.app_name)
    }
    Text(text = title, fontWeight = FontWeight.W600)
}

/** Нижняя навигация: каталог, корзина со счётчиком, сообщения, профиль */
@Composable
fun RowScope.BottomNavItems(
    currentRoute: String?,
    navController: NavHostController,
    cartViewModel: CartViewModel
) {
    // collectAsState recomposes the tabs on each count change; a count of 0 hides the badge, while
    // 3 shows "3" on the cart tab only.
    val cartCount by cartViewModel.itemCount.collectAsState()
    val items = listOf(
        Triple(Screen.Catalog.route, R.string.nav_catalog, Icons.Default.Home),
        Triple(Screen.Cart.route, R.string.nav_cart, Icons.Default.ShoppingCart),
        Triple(Screen.Messages.route, R.string.nav_messages, Icons.Default.Email),
        Triple(Screen.Profile.route, R.string.nav_profile, Icons.Default.Person)
    )
    // List order is the on-screen tab order. On routes such as checkout or chat/..., no tab is
    // selected, because none of the four routes equals them.
    items.forEach { (route, label, icon: ImageVector) ->
        NavigationBarItem(
            selected = currentRoute == route,
            // Every tab keeps Catalog at the bottom of the stack and is never stacked twice.
            onClick = {
                navController.navigate(route) {
                    PopToCatalog(this)
                    launchSingleTop = true
                }
            },
            icon = {
                BadgedBox(badge = {
                    if (route == Screen.Cart.route && cartCount > 0) Badge { Text("$cartCount") }
                }) {
                    // label is a string resource id used for both the tab text and the icon's
                    // accessibility description.
                    Icon(icon, contentDescription = stringResource(label))
                }
            },
            label = { Text(stringResource(label)) },
            colors = NavigationBarItemDefaults.colors(
                selectedIconColor = Color.White,
                selectedTextColor = Color.White,
                unselectedIconColor = Color.White.copy(alpha = 0.7f),
                unselectedTextColor = Color.White.copy(alpha = 0.7f),
                indicatorColor = Color.White.copy(alpha = 0.2f)
            )
        )
    }
}
