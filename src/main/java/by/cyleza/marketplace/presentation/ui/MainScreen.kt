/*
 * Builds the app's main shell: a Scaffold whose top bar, bottom navigation bar and content NavHost
 * all follow the current navigation route. MainScreen creates the nav controller, the shared
 * search and selected-product state and the catalog view model. It passes them, with the other
 * view models, into buildMainNavGraph so every screen works on the same state objects. It watches
 * the token manager's login flow and, once the user is logged in with a positive id, asks the cart
 * view model to sync with the server. SearchResultItem draws one product row and reports taps
 * through its callback.
 */
package by.cyleza.marketplace.presentation.ui

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import by.cyleza.marketplace.data.models.Product
import by.cyleza.marketplace.di.AppModule
import by.cyleza.marketplace.presentation.navigation.Screen
import by.cyleza.marketplace.presentation.ui.theme.ProductCardTheme
import by.cyleza.marketplace.presentation.viewmodels.CartViewModel
import by.cyleza.marketplace.presentation.viewmodels.CatalogViewModel
import by.cyleza.marketplace.presentation.viewmodels.MessagesViewModel
import by.cyleza.marketplace.presentation.viewmodels.ProfileViewModel
import coil.compose.AsyncImage

/**
 * The default view models are created inside remember, not through a ViewModelStore. They live
 * only while this composable stays in composition and are rebuilt after it leaves or the activity
 * is recreated. A caller can pass its own instances instead.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MainScreen(
    cartViewModel: CartViewModel = remember { CartViewModel(AppModule.provideCartUseCase(), AppModule.provideFavoriteUseCase()) },
    profileViewModel: ProfileViewModel = remember { ProfileViewModel(AppModule.provideLoginUseCase(), AppModule.provideLogoutUseCase(), AppModule.provideTokenManager()) },
    messagesViewModel: MessagesViewModel = remember { MessagesViewModel() }
) {
    // This controller drives all three parts of the Scaffold: both bars and the NavHost read the
    // route from its back stack.
    val navController = rememberNavController()

    // These are passed on as MutableState objects rather than values, to both the catalog top bar
    // and the nav graph, so a write on either side is seen by the other.
    val searchQuery = remember { mutableStateOf("") }
    val isSearching = remember { mutableStateOf(false) }
    val coroutineScope = rememberCoroutineScope()

    // viewModel() calls create only the first time this owner asks, so later recompositions get
    // the same CatalogViewModel. The unchecked cast holds because this factory is only ever asked
    // for that class.
    val viewModel: CatalogViewModel = viewModel(
        factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return CatalogViewModel(
                    AppModule.provideGetProductsUseCase(),
                    AppModule.provideFavoriteUseCase()
                ) as T
            }
        }
    )
    // The route is null until the graph has an entry. Every check below uses safe calls, so null
    // falls through to the generic top bar.
    val backStackEntry by navController.currentBackStackEntryAsState()
    val currentRoute = backStackEntry?.destination?.route
    // Starts empty and is owned here, so a product chosen on one screen can be read by another
    // inside the nav graph.
    val selectedProduct = remember { mutableStateOf<Product?>(null) }

    // Looked up on every recomposition. isLoggedIn follows its userLoggedIn flow, and each new
    // value recomposes this screen.
    val tokenManager = AppModule.provideTokenManager()
    val isLoggedIn by tokenManager.userLoggedIn.collectAsState()
    // Read again when the login state changes, so a login during the session also reaches the
    // effect below and the cart.
    val userId = remember(isLoggedIn) { tokenManager.getUserId() }
    Log.d("TFSR_MAIN", "🔍 userId = $userId, isLoggedIn = $isLoggedIn")
    // Синхронизация корзины при входе
    LaunchedEffect(isLoggedIn) {
        Log.d("TFSR_MAIN", "🔍 LaunchedEffect сработал, isLoggedIn=$isLoggedIn, userId=$userId")
        // Both conditions must hold. For example, logged in with getUserId returning 0 skips the
        // sync and logs the warning. The effect is keyed only on isLoggedIn, so a later change of
        // userId alone does not restart it.
        if (isLoggedIn && userId > 0) {
            Log.d("TFSR_MAIN", "🔄 Синхронизация корзины при входе, userId=$userId")
            cartViewModel.syncCartWithServer(userId)
        } else {
            Log.d("TFSR_MAIN", "⚠️ Синхронизация НЕ вызвана: isLoggedIn=$isLoggedIn, userId=$userId")
        }
    }
    // The bottom bar is shown on every route. It is 80dp tall at widths of 600dp or more and 96dp
    // on narrower screens, so phones get the taller bar.
    Scaffold(
        topBar = {
            when {
                // Branch order matters. The vendor_shop/ and chat/ prefix checks must come before
                // the ProductDetail test, or those routes would fall into the generic bar. Product
                // detail reaches the empty else branch and gets no bar.
                currentRoute == Screen.Catalog.route -> {
                    TopAppBar(
                        title = {
                            CatalogTopBarTitle(
                                searchQuery = searchQuery,
                                viewModel = viewModel,
                                isSearching = isSearching
                            )
                        },
                        colors = TopAppBarDefaults.topAppBarColors(
                            containerColor = ProductCardTheme.accentGold,
                            scrolledContainerColor = ProductCardTheme.accentGold,
                            titleContentColor = Color.White
                        )
                    )
                }
                currentRoute?.startsWith("vendor_shop/") == true -> {
                    // ⚠️ Скрываем основной TopAppBar
                }
                currentRoute?.startsWith("chat/") == true -> {
                    // ⚠️ Скрываем основной TopAppBar
                }
                // The bar is 72dp tall at widths of 600dp or more, otherwise 56dp.
                currentRoute != Screen.ProductDetail.route -> {
                    TopAppBar(
                        title = { TopBarTitle(currentRoute) },
                        modifier = Modifier.height(if (LocalConfiguration.current.screenWidthDp >= 600) 72.dp else 56.dp),
                        colors = TopAppBarDefaults.topAppBarColors(
                            containerColor = ProductCardTheme.accentGold,
                            scrolledContainerColor = ProductCardTheme.accentGold,
                            titleContentColor = Color.White
                        )
                    )
                }
                else -> {}
            }
        },
        bottomBar = {
            val screenWidthDp = LocalConfiguration.current.screenWidthDp
            NavigationBar(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(if (screenWidthDp >= 600) 80.dp else 96.dp),
                containerColor = ProductCardTheme.accentGold,
                contentColor = Color.White,
                tonalElevation = 0.dp,
                content = {
                    BottomNavItems(
                        currentRoute = currentRoute,
                        navController = navController,
                        cartViewModel = cartViewModel
                    )
                }
            )
        }
    ) { paddingValues ->
        Box(modifier = Modifier.fillMaxSize()) {
            // Top padding is 0 for exactly the routes that have no top bar (vendor_shop/, chat/
            // and product detail), so those screens draw from the top edge. Every other route sits
            // below the bar, and the bottom padding always keeps content clear of the navigation
            // bar.
            NavHost(
                navController = navController,
                startDestination = Screen.Catalog.route,
                modifier = Modifier
                    .padding(
                        start = 0.dp,
                        top = if (currentRoute?.startsWith("vendor_shop/") == true ||
                            currentRoute?.startsWith("chat/") == true ||
                            currentRoute == Screen.ProductDetail.route)
                            0.dp
                        else
                            paddingValues.calculateTopPadding(),
                        end = 0.dp,
                        bottom = paddingValues.calculateBottomPadding()
                    )
                    .background(ProductCardTheme.lightBg)
            ) {
                // userId is the value remembered for the current login state, so after a login the
                // next recomposition hands the graph the new id.
                buildMainNavGraph(
                    viewModel = viewModel,
                    searchQuery = searchQuery,
                    isSearching = isSearching,
                    navController = navController,
                    selectedProduct = selectedProduct,
                    userId = userId,
                    messagesViewModel = messagesViewModel,
                    profileViewModel = profileViewModel,
                    tokenManager = tokenManager
                )
            }
        }
    }
}

/**
 * Renders one search hit as a tappable row with thumbnail, name, price and an arrow.
 */
@Composable
fun SearchResultItem(
    product: Product,
    onClick: () -> Unit
) {
    // clickable comes before padding, so the 12dp padding is part of the tap area. The thumbnail's
    // model is null when the product has no images; the lightBg background still fills the 50dp
    // rounded box.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // Используем Coil для загрузки изображения по URL
        AsyncImage(
            model = product.images?.firstOrNull()?.src, // ← URL из модели
            contentDescription = product.name,
            modifier = Modifier
                .size(50.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(ProductCardTheme.lightBg),
            contentScale = ContentScale.Crop
        )
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives the text column all leftover width, which keeps the arrow pinned to the
        // right edge.
        Column(modifier = Modifier.weight(1f)) {
            // The name is cut to one line, so long names cannot push the row taller than the
            // others.
            Text(
                text = product.name,
                maxLines = 1,
                style = MaterialTheme.typography.bodyMedium.copy(
                    color = ProductCardTheme.primaryBlue,
                    fontWeight = FontWeight.Medium
                )
            )
            // The price is printed as stored, followed by the ¥ sign, with no number formatting.
            Text(
                text = "${product.price} ¥",
                style = MaterialTheme.typography.bodySmall.copy(
                    color = ProductCardTheme.accentRed,
                    fontWeight = FontWeight.Bold
                )
            )
        }
        // The arrow is decoration only; taps are handled by the Row.
        Text(
            text = "→",
            color = ProductCardTheme.textMuted
        )
    }
}
