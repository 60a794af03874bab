/*
 * Registers every destination of the main NavHost on the builder and wires in state owned by the
 * caller: one CatalogViewModel, the messages and profile view models, the search state and
 * selectedProduct. Product taps from the catalog, a vendor shop and favourites all go through
 * openProduct. Several routes delegate to helper objects, which are called at once with the
 * composable's scope and back-stack entry. Every vendor route shares one VendorViewModel scoped to
 * the activity.
 */
package by.cyleza.marketplace.presentation.ui

import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import by.cyleza.marketplace.data.models.Product
import by.cyleza.marketplace.di.AppModule
import by.cyleza.marketplace.presentation.navigation.Screen
import by.cyleza.marketplace.presentation.ui.catalog.CatalogScreen
import by.cyleza.marketplace.presentation.ui.messages.MessagesScreen
import by.cyleza.marketplace.presentation.ui.profile.FavoritesScreen
import by.cyleza.marketplace.presentation.ui.profile.InfoPageScreen
import by.cyleza.marketplace.presentation.ui.profile.vendor.AddEditProductScreen
import by.cyleza.marketplace.presentation.ui.profile.vendor.VendorOrdersScreen
import by.cyleza.marketplace.presentation.ui.profile.vendor.VendorProductsScreen
import by.cyleza.marketplace.presentation.ui.profile.vendor.VendorStatsScreen
import by.cyleza.marketplace.presentation.ui.profile.vendor.VendorTariffsScreen
import by.cyleza.marketplace.presentation.ui.vendorshop.VendorShopScreen
import by.cyleza.marketplace.presentation.viewmodels.CatalogViewModel
import by.cyleza.marketplace.presentation.viewmodels.MessagesViewModel
import by.cyleza.marketplace.presentation.viewmodels.ProfileViewModel
import by.cyleza.marketplace.presentation.viewmodels.VendorViewModel
import by.cyleza.marketplace.utils.TokenManager

/** Основной граф навигации */
fun NavGraphBuilder.buildMainNavGraph(
    viewModel: CatalogViewModel,
    searchQuery: MutableState<String>,
    isSearching: MutableState<Boolean>,
    navController: NavHostController,
    selectedProduct: MutableState<Product?>,
    userId: Int,
    messagesViewModel: MessagesViewModel,
    profileViewModel: ProfileViewModel,
    tokenManager: TokenManager
) {
    // Only the id goes into the route, so the tapped product is kept in selectedProduct first.
    val openProduct: (Product) -> Unit = { product ->
        selectedProduct.value = product
        navController.navigate(Screen.ProductDetail.passProductId(product.id))
    }
    // Shared back action; popBackStack returns false when nothing is left to pop, and the lambda
    // drops that result.
    val onBack: () -> Unit = { navController.popBackStack() }

    composable(Screen.Catalog.route) {
        // A query cut below two characters resets the search, so the grid comes back.
        CatalogScreen(
            viewModel = viewModel,
            isSearching = isSearching.value && searchQuery.value.length >= 2,
            onProductClick = openProduct
        )
    }
    // CartRouteContent returns a lambda that is invoked immediately with the scope and entry.
    // userId is captured when the graph is built, so a new user id needs a rebuilt graph.
    composable(Screen.Cart.route) { entry -> CartRouteContent(userId, navController)(this, entry) }
    // checkout has no Screen object, so this literal must stay equal to the "checkout" string that
    // TopBarTitle matches.
    composable("checkout") { entry -> CheckoutRouteContent(navController)(this, entry) }
    composable(Screen.Messages.route) {
        MessagesScreen(viewModel = messagesViewModel, onOpenChat = ChatOpener(navController))
    }
    // All four parts are required path segments, for example chat/5/Shop/12/Lamp. The two ids must
    // parse as integers. A name containing "/" would need URL encoding, as Screen.VendorShop does,
    // or the segments shift.
    composable(
        "chat/{vendorId}/{vendorName}/{productId}/{productName}",
        arguments = listOf(
            navArgument("vendorId") { type = NavType.IntType },
            navArgument("vendorName") { type = NavType.StringType },
            navArgument("productId") { type = NavType.IntType },
            navArgument("productName") { type = NavType.StringType }
        )
    ) { entry -> ChatDestination(navController)(this, entry) }
    composable(Screen.Profile.route) { entry -> ProfileDestination(profileViewModel, navController, selectedProduct)(this, entry) }
    // productId is declared IntType, so "product/42" from passProductId arrives in the entry as
    // the Int 42.
    composable(
        Screen.ProductDetail.route,
        arguments = listOf(navArgument("productId") { type = NavType.IntType })
    ) { entry -> ProductRouteContent(selectedProduct, navController, viewModel)(this, entry) }
    composable(
        Screen.VendorShop.route,
        arguments = listOf(
            navArgument("vendorId") { type = NavType.IntType },
            navArgument("vendorName") { type = NavType.StringType }
        )
    ) { entry ->
        VendorShopScreen(
            vendorId = entry.arguments?.getInt("vendorId") ?: 0,
            vendorName = entry.arguments?.getString("vendorName") ?: "Магазин",
            onBack = onBack,
            onProductClick = openProduct
        )
    }
    composable("orders") { entry -> OrdersDestination(navController)(this, entry) }
    // orders and settings are literal routes; "settings" must match the title mapping in
    // TopBarTitle.
    composable("settings") { entry -> SettingsDestination(profileViewModel, navController)(this, entry) }
    composable("favorites") { FavoritesScreen(onProductClick = openProduct, onBack = onBack) }
    // slug has no declared type, so it is read as a String; a missing one becomes "".
    composable("page/{slug}") { entry ->
        InfoPageScreen(slug = entry.arguments?.getString("slug") ?: "", onBack = onBack)
    }
    // Editing goes to its own route with the id in the path, for example vendor_product_edit/42.
    composable("vendor_products") {
        VendorProductsScreen(
            viewModel = vendorViewModel(),
            onAddProduct = { navController.navigate("vendor_product_add") },
            onEditProduct = { productId -> navController.navigate("vendor_product_edit/$productId") },
            onBack = onBack
        )
    }
    // Adding passes null as the product id, where editing passes the parsed Int.
    composable("vendor_product_add") { AddEditProductScreen(navController, null, vendorViewModel()) }
    composable(
        "vendor_product_edit/{productId}",
        arguments = listOf(navArgument("productId") { type = NavType.IntType })
    ) { entry -> AddEditProductScreen(navController, entry.arguments?.getInt("productId"), vendorViewModel()) }
    composable("vendor_orders") { VendorOrdersScreen(viewModel = vendorViewModel(), onBack = onBack) }
    composable("vendor_stats") { VendorStatsScreen(viewModel = vendorViewModel(), onBack = onBack) }
    composable("vendor_tariffs") { VendorTariffsScreen(viewModel = vendorViewModel(), onBack = onBack) }
}

/** One view model for all vendor routes, kept by the activity, so a rebuilt graph keeps it too */
@Composable
private fun vendorViewModel(): VendorViewModel = viewModel(
    viewModelStoreOwner = LocalContext.current as ComponentActivity,
    factory = object : ViewModelProvider.Factory {
        // The factory ignores modelClass; it is only asked for a VendorViewModel, so the unchecked
        // cast holds.
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            VendorViewModel(AppModule.provideVendorRepository()) as T
    }
)
