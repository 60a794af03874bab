/*
 * Builds the product detail page as one composable: a gold header with back, title and share, a
 * scrolling body with photo pager, price and currency picker, order and stock details, delivery
 * status and a collapsible description, and a white action bar pinned over the bottom. Data comes
 * in through the Product and an optional map of exchange rates, and actions go out through the
 * navigation callbacks and through calls on CartViewModel. selectedCurrency and convertedPrice are
 * shared state written both by a LaunchedEffect and by the currency menu, and the price row reads
 * them on every recomposition. Because the action bar is drawn on top of the body rather than
 * below it, the body ends with an 80dp spacer so its last card can scroll clear of the bar.
 */
package by.cyleza.marketplace.presentation.ui.productdetail

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.util.Log
import android.view.View
import android.view.WindowManager
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PageSize
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import by.cyleza.marketplace.R
import by.cyleza.marketplace.data.models.Product
import by.cyleza.marketplace.di.AppModule
import by.cyleza.marketplace.presentation.ui.messages.LoginPromptDialog
import by.cyleza.marketplace.presentation.ui.theme.ProductCardTheme
import by.cyleza.marketplace.presentation.viewmodels.CartViewModel
import by.cyleza.marketplace.presentation.viewmodels.MessagesViewModel
import by.cyleza.marketplace.presentation.viewmodels.ProfileViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Shows one product and delegates every navigation to the caller: onOpenChat and onOpenShop
 * receive ids and names taken from the product, and onNavigateToProfile is used when chat needs a
 * sign-in. The CartViewModel parameter has a default built through a custom factory, so a caller
 * or test can pass its own instance instead. When exchangeRates is null, no conversion is possible
 * and every price stays in the product's own CNY amount.
 */
@Composable
fun ProductDetailScreen(
    product: Product,
    onBack: () -> Unit,
    onOpenChat: (Int, String, Int, String) -> Unit,
    onOpenShop: (Int, String) -> Unit,
    onNavigateToProfile: () -> Unit,
    viewModel: CartViewModel = viewModel(
        factory = object : ViewModelProvider.Factory {
            // viewModel() calls this factory only when the current ViewModelStoreOwner has no
            // CartViewModel yet, so both use cases are taken from AppModule once per owner. The
            // cast is unchecked because the factory ignores modelClass and always returns a
            // CartViewModel.
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                @Suppress("UNCHECKED_CAST")
                return CartViewModel(
                    AppModule.provideCartUseCase(),
                    AppModule.provideFavoriteUseCase()
                ) as T
            }
        }
    ),
    messagesViewModel: MessagesViewModel = viewModel(),
    exchangeRates: Map<String, Double>? = null
) {
    // The scope is tied to this composition, so it is cancelled when the screen leaves.
    val scope = rememberCoroutineScope()
    // The hosting View gives access to its context, which the effect below casts to an Activity to
    // reach the window.
    val view = LocalView.current
    // Keyed on Unit, this effect runs once each time the screen enters composition. When the
    // context is not an Activity, the safe cast yields null and the window is left untouched.
    LaunchedEffect(Unit) {
        (view.context as? Activity)?.window?.apply {
            // Gold status bar with light icons
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            // Android applies statusBarColor only when the window draws the system bar backgrounds
            // itself, so this flag must be set before the colour is assigned.
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

            // The status bar is given the same gold as the header column, so the bar and the
            // header read as one strip.
            this.statusBarColor = ProductCardTheme.accentGold.toArgb()

            // Clearing only the LIGHT_STATUS_BAR bit with a bitwise and against its inverse
            // switches the status icons to light while keeping every other visibility flag as it
            // was.
            decorView.systemUiVisibility = decorView.systemUiVisibility and
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }
    // minQuantity is captured here and later passed as both quantity arguments of addToCart, so a
    // new cart line starts at the product's minimum.
    val minQuantity = product.minQuantity
    // This is kept as a MutableState object rather than a delegated property because
    // ProductDescriptionColumnContent takes the state itself, and the card's click handler flips
    // its value.
    val showDescription = remember { mutableStateOf(false) }
    var showMessageDialog by remember { mutableStateOf(false) }
    var messageSubject by remember { mutableStateOf("") }
    var messageText by remember { mutableStateOf("") }

    // collectAsState turns the view model's send result into Compose state, so every new result
    // restarts the LaunchedEffect keyed on it below.
    val sendResult by messagesViewModel.sendResult.collectAsState()
    // ProfileViewModel gets its own factory that pulls the login and logout use cases and the
    // token manager from AppModule. Like the cart model, it is created only when the owner does
    // not already hold one.
    val profileViewModel: ProfileViewModel = viewModel(
        factory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                @Suppress("UNCHECKED_CAST")
                return ProfileViewModel(
                    AppModule.provideLoginUseCase(),
                    AppModule.provideLogoutUseCase(),
                    AppModule.provideTokenManager()
                ) as T
            }
        }
    )
    val user by profileViewModel.user.collectAsState()

    // The picker starts on CNY, which is the currency the product price is stored in.
    var selectedCurrency by remember { mutableStateOf("CNY") }
    // A null value means no converted amount is known. The price row then shows the raw CNY price
    // with the yuan sign.
    var convertedPrice by remember { mutableStateOf<Double?>(null) }
    // This runs when the screen enters composition and again when the rates arrive or the currency
    // changes. It converts only when both the rate map and a numeric price are present; otherwise
    // convertedPrice stays null and the price shows in CNY.
    LaunchedEffect(exchangeRates, selectedCurrency) {
        // The lookup runs on the IO dispatcher inside the effect. When a key changes while it is
        // still running, Compose cancels the effect and starts it again with the new rates or
        // currency.
        withContext(Dispatchers.IO) {
            val rates = exchangeRates
            // A price that does not parse as a number, such as an empty string, gives null here,
            // and the effect then changes nothing.
            val price = product.price.toDoubleOrNull()
            if (rates != null && price != null) {
                // If the map has no entry for the chosen code, the result is null and the yuan
                // fallback applies. For example, a price of "100" with a BYN rate of 0.45 gives
                // 45.0.
                convertedPrice = rates[selectedCurrency]?.let { price * it }
            }
        }
    }

    // The page count is computed lazily from the images. A null list and an empty list both give
    // 1, so the pager is never built with zero pages.
    val pagerState = rememberPagerState(initialPage = 0, pageCount = { product.images?.size?.coerceAtLeast(1) ?: 1 })
    val configuration = LocalConfiguration.current
    // 600dp is the width at which the layout switches to tablet mode. The photo box height further
    // down uses the same threshold.
    val isTablet = configuration.screenWidthDp >= 600
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // Photos shown side by side: 1 on phones, 2 on tablets, 3 on tablets in landscape
    val photosPerPage = if (isTablet) {
        if (isLandscape) 3 else 2
    } else 1
    // Each page gets an equal share of the screen width. For example, a 900dp tablet in landscape
    // shows 3 photos of 300dp each, and an 800dp tablet in portrait shows 2 of 400dp.
    val pageWidth = (configuration.screenWidthDp / photosPerPage).dp

    // This effect reacts to each new send result. On success it empties the subject and text,
    // closes the message dialog and hands the result back through clearSendResult. On failure it
    // only logs the server message, so the dialog and its text stay as they were.
    LaunchedEffect(sendResult) {
        sendResult?.let { result ->
            if (result.success) {
                Log.d("TFSR_DEBUG", "✅ Сообщение отправлено!")
                messageSubject = ""
                messageText = ""
                showMessageDialog = false
                messagesViewModel.clearSendResult()
            } else {
                Log.e("TFSR_DEBUG", "❌ Ошибка отправки: ${result.message}")
            }
        }
    }

    // The outer Box stacks two layers. The header-plus-body column fills the screen, and the
    // action Surface is aligned to its bottom edge on top of it.
    Box(modifier = Modifier.fillMaxSize()) {
        Column(modifier = Modifier.fillMaxSize()) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(ProductCardTheme.accentGold)
            ) {
                // statusBarsPadding gives this empty spacer the height of the status bar inset, so
                // the gold background also fills the area behind the status bar.
                Spacer(Modifier.statusBarsPadding())
                // The header row is 46dp tall. The title takes the remaining width with weight 1f
                // and is cut to a single line with an ellipsis, so the two 48dp buttons always
                // keep their place.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(46.dp)
                        .padding(horizontal = 4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    IconButton(onClick = onBack, modifier = Modifier.size(48.dp)) {
                        Text("←")
                    }
                    Text(
                        text = product.name,
                        modifier = Modifier.weight(1f),
                        style = MaterialTheme.typography.titleMedium.copy(
                            color = Color.White,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.W600
                        ),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    // The context is read during composition, because a CompositionLocal cannot be
                    // read inside the click lambda.
                    val context = LocalContext.current
                    IconButton(
                        onClick = {
                            val sendIntent = Intent(Intent.ACTION_SEND).apply {
                                type = "text/plain"
                                // The shared text is a product link built from product.id, sent as
                                // plain text.
                                putExtra(Intent.EXTRA_TEXT, "https://shop.example/product/${product.id}")
                            }
                            context.startActivity(Intent.createChooser(sendIntent, "Поделиться"))
                        },
                        modifier = Modifier.size(48.dp)
                    ) {
                        Text("↗")
                    }
                }
            }
            // Zero contentWindowInsets stop the Scaffold from adding status bar padding a second
            // time, since the spacer above already covers it. Only the bottom padding it reports
            // is applied to the body.
            Scaffold(
                modifier = Modifier.weight(1f),
                containerColor = ProductCardTheme.accentGold,
                contentWindowInsets = WindowInsets(0, 0, 0, 0)
            ) { paddingValues ->
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(ProductCardTheme.lightBg)
                ) {
                    // Everything below the header scrolls as one column, including the pager,
                    // which is measured at a fixed height so that it can sit inside a vertical
                    // scroll.
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(
                                start = 0.dp,
                                top = 0.dp,
                                end = 0.dp,
                                bottom = paddingValues.calculateBottomPadding()
                            )
                            .verticalScroll(rememberScrollState())
                    ) {
                        // The pager is shown only for a non-empty image list. A null list and an
                        // empty list both fall through to the fixed 250dp box with the no-image
                        // text.
                        if (!product.images.isNullOrEmpty()) {
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(if (LocalConfiguration.current.screenWidthDp >= 600) 500.dp else 380.dp)
                                    .background(Color.White)
                            ) {
                                // On tablets each page has the fixed width computed above, so two
                                // or three pages are visible side by side. On phones the pager
                                // uses its default full-width pages.
                                if (isTablet) {
                                    HorizontalPager(
                                        state = pagerState,
                                        modifier = Modifier.fillMaxSize(),
                                        pageSize = PageSize.Fixed(pageWidth)
                                    ) { page ->
                                        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                                            // Each page shows its own one-based position out of
                                            // the image count.
                                            Text("${page + 1} / ${product.images?.size ?: 1}")
                                        }
                                    }
                                } else {
                                    HorizontalPager(
                                        state = pagerState,
                                        modifier = Modifier.fillMaxSize()
                                    ) { page ->
                                        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                                            // Each page on a phone shows the same one-based
                                            // position text as on a tablet.
                                            Text("${page + 1} / ${product.images?.size ?: 1}")
                                        }
                                    }
                                }
                                // Page counter over the photos
                                if ((product.images?.size ?: 0) > 1) {
                                    // The counter sits at the bottom-right corner on a translucent
                                    // black pill. It follows pagerState.currentPage, so it changes
                                    // as the user swipes, and it is shown only when there is more
                                    // than one image.
                                    Box(
                                        modifier = Modifier
                                            .align(Alignment.BottomEnd)
                                            .padding(16.dp)
                                            .background(Color.Black.copy(alpha = 0.6f), RoundedCornerShape(12.dp))
                                            .padding(horizontal = 12.dp, vertical = 4.dp)
                                    ) {
                                        Text(
                                            text = "${pagerState.currentPage + 1} / ${product.images?.size ?: 1}",
                                            style = MaterialTheme.typography.bodySmall.copy(
                                                color = Color.White,
                                                fontWeight = FontWeight.W500
                                            )
                                        )
                                    }
                                }
                            }
                        } else {
                            // The no-image fallback is a shorter box of 250dp on the light
                            // background. It shows a large icon above the product_no_image string.
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(250.dp)
                                    .background(ProductCardTheme.lightBg),
                                contentAlignment = Alignment.Center
                            ) {
                                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                    Text("📦", fontSize = 64.sp)
                                    Text(
                                        text = stringResource(R.string.product_no_image),
                                        style = MaterialTheme.typography.bodyMedium.copy(
                                            color = ProductCardTheme.textMuted
                                        )
                                    )
                                }
                            }
                        }
                        // This column holds the padded text section under the photos: the price
                        // row, the name, the order details, the delivery card and the description
                        // card.
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(16.dp)
                        ) {
                            Row(
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // A price that cannot be parsed shows as 0.0 instead of failing.
                                val originalPrice = product.price.toDoubleOrNull() ?: 0.0
                                // The CNY choice always shows the original price, even when a CNY
                                // rate has produced a converted value. The !! is needed because
                                // convertedPrice is a delegated property, which Kotlin cannot
                                // smart-cast after the null check.
                                val finalPrice = if (selectedCurrency != "CNY" && convertedPrice != null) {
                                    convertedPrice!!
                                } else {
                                    originalPrice
                                }
                                // This log runs on every recomposition of the row, not just when
                                // the price changes.
                                Log.d(
                                    "TFSR_DEBUG",
                                    "💰 ОТОБРАЖЕНИЕ ЦЕНЫ: original=$originalPrice, converted=$convertedPrice, final=$finalPrice, currency=$selectedCurrency"
                                )
                                // Any code not listed here, CNY included, gets the yuan sign, and so
                                // does an unconverted amount, which is in yuan.
                                val currencySymbol = when (selectedCurrency.takeIf { convertedPrice != null }) {
                                    "BYN" -> "Br"
                                    "RUB" -> "₽"
                                    "TJS" -> "ЅМ"
                                    else -> "¥"
                                }
                                // Whole amounts drop their decimals, and all other amounts get two
                                // decimals. For example, 45.0 becomes "45 Br" and 45.678 becomes
                                // "45.68 Br". String.format uses the default locale, so the
                                // decimal separator follows the device language.
                                val priceText = if (finalPrice % 1.0 == 0.0) {
                                    "${finalPrice.toInt()} $currencySymbol"
                                } else {
                                    String.format("%.2f $currencySymbol", finalPrice)
                                }
                                Text(
                                    text = priceText,
                                    style = MaterialTheme.typography.headlineMedium.copy(
                                        color = ProductCardTheme.accentRed,
                                        fontSize = 28.sp,
                                        fontWeight = FontWeight.W800
                                    )
                                )
                                // Whether the menu is open is local UI state of this row. The
                                // button opens it, and dismissing it or picking an item closes it.
                                var expanded by remember { mutableStateOf(false) }
                                Box {
                                    // The button is fixed at 70 by 28dp and shows the code that is
                                    // currently selected.
                                    Button(
                                        onClick = { expanded = true },
                                        modifier = Modifier.height(28.dp).width(70.dp),
                                        colors = ButtonDefaults.buttonColors(
                                            containerColor = ProductCardTheme.accentGold.copy(alpha = 0.15f),
                                            contentColor = ProductCardTheme.primaryBlue
                                        ),
                                        shape = RoundedCornerShape(6.dp),
                                        contentPadding = PaddingValues(horizontal = 8.dp, vertical = 0.dp)
                                    ) {
                                        Text(selectedCurrency)
                                    }
                                    // The menu is anchored to the surrounding Box, so it drops
                                    // down under the currency button.
                                    DropdownMenu(
                                        expanded = expanded,
                                        onDismissRequest = { expanded = false }
                                    ) {
                                        // Selecting a currency recomputes the converted price
                                        // right away instead of waiting for the effect above.
                                        listOf("CNY", "BYN", "RUB", "TJS").forEach { currency ->
                                            DropdownMenuItem(
                                                text = { Text(currency) },
                                                onClick = {
                                                    selectedCurrency = currency
                                                    val price = product.price.toDoubleOrNull()
                                                    convertedPrice = price?.let { p ->
                                                        exchangeRates?.get(currency)?.let { rate -> p * rate }
                                                    }
                                                    expanded = false
                                                }
                                            )
                                        }
                                    }
                                }
                            }
                            // An 8dp gap separates the price row from the product name below it.
                            Spacer(Modifier.height(8.dp))
                            Text(
                                text = product.name,
                                style = MaterialTheme.typography.headlineSmall.copy(
                                    color = ProductCardTheme.primaryBlue,
                                    fontSize = 18.sp,
                                    fontWeight = FontWeight.W700
                                )
                            )
                            Spacer(Modifier.height(8.dp))
                            // Both branches render the same label and minimum quantity, followed
                            // by the cart_item_count unit string.
                            if (product.minQuantity > 1) {
                                Row() {
                                    Text(
                                        text = stringResource(R.string.product_min_order),
                                        style = MaterialTheme.typography.bodyMedium.copy(
                                            color = ProductCardTheme.textMuted
                                        )
                                    )
                                    Text(
                                        text = "${product.minQuantity} ${stringResource(R.string.cart_item_count)}",
                                        style = MaterialTheme.typography.bodyMedium.copy(
                                            color = ProductCardTheme.primaryBlue,
                                            fontWeight = FontWeight.W700
                                        )
                                    )
                                }
                            } else {
                                Row() {
                                    Text(
                                        text = stringResource(R.string.product_min_order),
                                        style = MaterialTheme.typography.bodyMedium.copy(
                                            color = ProductCardTheme.textMuted
                                        )
                                    )
                                    Text(
                                        text = "${product.minQuantity} ${stringResource(R.string.cart_item_count)}",
                                        style = MaterialTheme.typography.bodyMedium.copy(
                                            color = ProductCardTheme.primaryBlue,
                                            fontWeight = FontWeight.W700
                                        )
                                    )
                                }
                            }
                            // Stock is shown only when the quantity is known and above zero. A
                            // null, zero or negative quantity hides the line entirely.
                            product.stock_quantity?.let { qty ->
                                if (qty > 0) {
                                    Spacer(Modifier.height(4.dp))
                                    Text(
                                        text = "${stringResource(R.string.product_in_stock)} $qty ${stringResource(R.string.cart_item_count)}",
                                        style = MaterialTheme.typography.bodySmall.copy(
                                            color = ProductCardTheme.successGreen
                                        )
                                    )
                                }
                            }
                            Spacer(Modifier.height(12.dp))
                            // The delivery card is shown only for a status that is non-null and
                            // not empty. It uses the same faint gold tint as the currency button.
                            product.delivery_status?.let { status ->
                                if (status.isNotEmpty()) {
                                    Card(
                                        modifier = Modifier.fillMaxWidth(),
                                        shape = RoundedCornerShape(8.dp),
                                        colors = CardDefaults.cardColors(
                                            containerColor = ProductCardTheme.accentGold.copy(alpha = 0.15f)
                                        )
                                    ) {
                                        Text(status, modifier = Modifier.padding(12.dp))
                                    }
                                }
                            }
                            // A 12dp gap separates the delivery card from the description card.
                            Spacer(Modifier.height(12.dp))
                            // A tap toggles the description. While it is collapsed the card shows
                            // only its title.
                            Card(
                                modifier = Modifier.fillMaxWidth().clickable { showDescription.value = !showDescription.value },
                                shape = RoundedCornerShape(8.dp),
                                colors = CardDefaults.cardColors(containerColor = Color.White),
                                elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
                            ) {
                                // The state object is passed on whole, so the content can read the
                                // current value and the header's clicks can change it.
                                ProductDescriptionColumnContent(product, showDescription)
                            }

                            // This spacer keeps the end of the scroll area clear of the action
                            // bar, which is drawn over the body rather than below it.
                            Spacer(Modifier.height(80.dp))
                        }
                    }
                }
            }
        }
        // The bar is drawn last inside the Box, so it stays on top of the scrolling content. Its
        // shadow elevation separates it from the body behind it.
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.BottomCenter),
            color = Color.White,
            tonalElevation = 4.dp,
            shadowElevation = 8.dp
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 12.dp)
            ) {
                // The weights 0.2, 0.2, 0.2 and 0.6 split the row, so the cart button gets half of
                // the space left after the 8dp gaps.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // OpenShopAction builds the click handler from the product and onOpenShop.
                    Button(
                        onClick = OpenShopAction(product, onOpenShop),
                        modifier = Modifier.weight(0.2f).height(48.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = ProductCardTheme.lightBg,
                            contentColor = ProductCardTheme.primaryBlue
                        ),
                        shape = RoundedCornerShape(12.dp),
                        contentPadding = PaddingValues(0.dp)
                    ) {
                        Text("🏪")
                    }

                    // The token manager is fetched from AppModule on each recomposition. It is
                    // used both by the chat action and for the user id sent with addToCart.
                    val tokenManager = AppModule.provideTokenManager()
                    // The dialog flag is passed as a MutableState, so the chat action can open the
                    // dialog and the dialog actions can close it.
                    val showLoginDialog = remember { mutableStateOf(false) }

                    // Chat needs a signed-in user, otherwise the login prompt is shown
                    Button(
                        onClick = OpenChatAction(tokenManager, product, onOpenChat, showLoginDialog),
                        modifier = Modifier.weight(0.2f).height(48.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = ProductCardTheme.lightBg,
                            contentColor = ProductCardTheme.primaryBlue
                        ),
                        shape = RoundedCornerShape(12.dp),
                        contentPadding = PaddingValues(0.dp)
                    ) {
                        Text("💬")
                    }

                    // The login prompt is composed only while the flag is set. The login and
                    // register choices are both built with LoginDialogProfileAction, which
                    // receives the profile navigation callback together with the flag.
                    if (showLoginDialog.value) {
                        LoginPromptDialog(
                            onDismiss = LoginDialogDismissAction(showLoginDialog),
                            onLogin = LoginDialogProfileAction(onNavigateToProfile, showLoginDialog),
                            onRegister = LoginDialogProfileAction(onNavigateToProfile, showLoginDialog)
                        )
                    }

                    // The heart starts from product.isFavorite and is then kept locally. Because
                    // remember has no key, the local value is not reset from the product on
                    // recomposition.
                    var isFavorite by remember { mutableStateOf(product.isFavorite) }

                    // The local flag is flipped before the view model is called, so the icon
                    // changes at once. The new value is passed on, which means the view model
                    // receives the target state rather than a toggle request.
                    Button(
                        onClick = {
                            isFavorite = !isFavorite
                            viewModel.toggleFavorite(product.id, isFavorite)
                        },
                        modifier = Modifier.weight(0.2f).height(48.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = ProductCardTheme.lightBg,
                            contentColor = if (isFavorite) Color(0xFFFFC107) else Color.Gray
                        ),
                        shape = RoundedCornerShape(12.dp),
                        contentPadding = PaddingValues(0.dp)
                    ) {
                        Text(if (isFavorite) "♥" else "♡")
                    }

                    // The cart entry gets the id, name and raw price string, the first image's src
                    // if there is one, minQuantity for both quantity arguments, and the signed-in
                    // user id from the token manager.
                    Button(
                        onClick = { viewModel.addToCart(product.id, product.name, product.price, product.images.firstOrNull()?.src, minQuantity, minQuantity, userId = tokenManager.getUserId()) },
                        modifier = Modifier.weight(0.6f).height(48.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = ProductCardTheme.accentGold,
                            contentColor = Color(0xFF1A1A1A)
                        ),
                        shape = RoundedCornerShape(12.dp)
                    ) {
                        // The label is a fixed Russian string rather than a string resource, so it
                        // does not change with the app's language.
                        Text("В корзину")
                    }
                }
            }
        }
    }
}
