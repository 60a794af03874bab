/*
 * Renders a seller's shop page in Jetpack Compose: a gold header with a back button, the seller
 * name and a product count, above a body that shows a spinner, an empty-shop message or a product
 * grid. State comes from VendorShopViewModel through two flows, products and isLoading, which the
 * screen collects and recomposes on. A keyed effect asks the view model to load products for
 * vendorId whenever that id changes. Each grid cell is a VendorShopProductCard that gets its
 * product and a lambda forwarding the tap to onProductClick. A separate one-time effect recolors
 * the hosting Activity's status bar to match the header.
 */
package by.cyleza.marketplace.presentation.ui.vendorshop

import android.app.Activity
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
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import by.cyleza.marketplace.data.models.Product
import by.cyleza.marketplace.di.AppModule
import by.cyleza.marketplace.presentation.ui.theme.ProductCardTheme
import by.cyleza.marketplace.presentation.viewmodels.VendorShopViewModel
import coil.compose.AsyncImage

/**
 * Экран Shop продавца.
 * Показывает все товары конкретного продавца с адаптивной сеткой.
 */
@Composable
fun VendorShopScreen(
    vendorId: Int,
    vendorName: String,
    onBack: () -> Unit,
    onProductClick: (Product) -> Unit,
    viewModel: VendorShopViewModel = viewModel(
        factory = object : ViewModelProvider.Factory {
            // The factory builds the view model from the result of
            // AppModule.provideGetProductsUseCase() and ignores modelClass, so the cast to the
            // generic T is unchecked.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                VendorShopViewModel(AppModule.provideGetProductsUseCase()) as T
        }
    )
) {
    // collectAsState turns each flow into Compose state, so every new emission recomposes whatever
    // reads products or isLoading, including the count text in the header.
    val products by viewModel.products.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()

    // Настройка системных баров (status bar золотой)
    val view = LocalView.current
    // Keyed on Unit, this effect runs once when the screen enters composition and is not repeated
    // on later recompositions.
    LaunchedEffect(Unit) {
        // The context is cast with as?, so when it is not an Activity the window is null and the
        // whole block is skipped without error.
        val window = (view.context as? Activity)?.window
        window?.let {
            // Translucent status must be cleared and system bar background drawing enabled, or the
            // color assigned to statusBarColor is not drawn.
            it.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            it.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            // This is the same gold as the backgrounds below, so the status bar blends into the
            // top bar.
            it.statusBarColor = ProductCardTheme.accentGold.toArgb()
            // Clearing the light-status-bar bit with an and of its inverse leaves every other
            // visibility flag as it was and switches the status bar icons to the light variant,
            // which stays readable on gold.
            it.decorView.systemUiVisibility =
                it.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }

    // Загружаем товары продавца при открытии
    LaunchedEffect(vendorId) {
        Log.d("TFSR_DEBUG", "🏪 VendorShopScreen загружает товары для vendorId=$vendorId")
        // Keyed on vendorId: if the screen receives a different id, the running effect is
        // cancelled and loading starts again for the new id, while recompositions with the same id
        // do not reload.
        viewModel.loadVendorProducts(vendorId)
    }

    // The outer column is gold as well, so everything behind the header, including the status bar
    // inset, is one color; the content box below paints its own light background.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(ProductCardTheme.accentGold)
    ) {
        // === Кастомный TopBar ===
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(ProductCardTheme.accentGold)
        ) {
            // statusBarsPadding gives this spacer the height of the status bar inset, pushing the
            // 46 dp row below the system bar while the gold fills in behind it.
            Spacer(Modifier.statusBarsPadding())
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(46.dp)
                    .padding(horizontal = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // The back control is a text arrow inside a 48 dp touch target that calls onBack
                // directly.
                IconButton(onClick = onBack, modifier = Modifier.size(48.dp)) {
                    Text(text = "←", color = Color.White, fontSize = 22.sp)
                }
                // weight(1f) gives the title column all the width left between the two 48 dp
                // slots, so a long name is cut to one line with an ellipsis instead of pushing the
                // slots out of the row.
                Column(
                    modifier = Modifier.weight(1f),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = vendorName,
                        style = MaterialTheme.typography.titleMedium.copy(
                            color = Color.White,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.W600
                        ),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    // The count is the current list size, so it shows whatever the list holds
                    // during loading and updates when the products flow emits.
                    Text(
                        text = "${products.size} товаров",
                        style = MaterialTheme.typography.bodySmall.copy(
                            color = Color.White.copy(alpha = 0.8f),
                            fontSize = 11.sp
                        )
                    )
                }
                // This empty 48 dp spacer matches the back button's width so the centered title
                // sits in the true middle of the row.
                Spacer(Modifier.size(48.dp))
            }
        }

        // === Контент ===
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .background(ProductCardTheme.lightBg)
        ) {
            // Loading is checked before emptiness, so an empty list during a load shows the
            // spinner rather than the empty-shop message.
            if (isLoading) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = ProductCardTheme.accentGold)
                }
            } else if (products.isEmpty()) {
                Column(
                    modifier = Modifier.fillMaxSize().padding(32.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(text = "🏪", fontSize = 60.sp)
                    Spacer(Modifier.height(16.dp))
                    Text(
                        text = "У этого продавца пока нет товаров",
                        style = MaterialTheme.typography.titleMedium.copy(color = ProductCardTheme.textMuted)
                    )
                }
            } else {
                // Адаптивные колонки
                val screenWidth = LocalConfiguration.current.screenWidthDp
                // Breakpoints are in dp: a 411 dp wide phone gets 2 columns, widths of 600 to 899,
                // such as 840, get 3, and 900 or more get 4.
                val columns = when (screenWidth) {
                    in 0 until 600 -> 2
                    in 600 until 900 -> 3
                    else -> 4
                }
                // Padding and gaps change at the same 600 dp threshold: below it, 8 dp padding and
                // 10 dp gaps; at 600 and above, 16 dp for both.
                val paddingH = if (screenWidth >= 600) 16.dp else 8.dp
                val paddingV = if (screenWidth >= 600) 16.dp else 8.dp
                val spacing = if (screenWidth >= 600) 16.dp else 10.dp

                LazyVerticalGrid(
                    columns = GridCells.Fixed(columns),
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(horizontal = paddingH, vertical = paddingV),
                    verticalArrangement = Arrangement.spacedBy(spacing),
                    horizontalArrangement = Arrangement.spacedBy(spacing)
                ) {
                    // Each cell's lambda captures its own product, so a tap reports exactly that
                    // item through onProductClick.
                    items(products) { product ->
                        VendorShopProductCard(
                            product = product,
                            onClick = { onProductClick(product) }
                        )
                    }
                }
            }
        }
    }
}

/**
 * Карточка товара для Shop продавца.
 * Фото, название, цена (красная) и минимальный заказ, если он больше одной штуки.
 */
@Composable
fun VendorShopProductCard(
    product: Product,
    onClick: () -> Unit
) {
    // clickable sits on the card's modifier, so the whole card, image included, is the tap target.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White)
        ) {
            // Фото товара
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(1f)
                    .background(ProductCardTheme.lightBg),
                contentAlignment = Alignment.TopStart
            ) {
                // Only the first image's src is used; a null images list, an empty list, or a null
                // or empty src all lead to the centered box emoji instead.
                val imageUrl = product.images?.firstOrNull()?.src
                if (!imageUrl.isNullOrEmpty()) {
                    // While Coil fetches the image, the platform gallery drawable is shown; Crop
                    // fills the square box and trims the longer side of non-square photos.
                    AsyncImage(
                        model = imageUrl,
                        contentDescription = product.name,
                        contentScale = ContentScale.Crop,
                        placeholder = painterResource(android.R.drawable.ic_menu_gallery),
                        modifier = Modifier.fillMaxSize()
                    )
                } else {
                    Text(text = "📦", fontSize = 32.sp, modifier = Modifier.align(Alignment.Center))
                }
            }

            // Контент карточки
            Column(modifier = Modifier.fillMaxWidth().padding(10.dp)) {
                // With minLines and maxLines both set to 2, every name takes exactly two lines of
                // height, so prices line up across a grid row; longer names are clipped at the
                // second line.
                Text(
                    text = product.name,
                    style = MaterialTheme.typography.bodyMedium.copy(
                        color = ProductCardTheme.primaryBlue,
                        fontWeight = FontWeight.W600
                    ),
                    maxLines = 2,
                    minLines = 2
                )
                Spacer(Modifier.height(4.dp))
                // The price is interpolated unformatted and followed by the yen sign, so its text
                // is whatever the price value's string form is.
                Text(
                    text = "${product.price} ¥",
                    style = MaterialTheme.typography.bodyLarge.copy(
                        color = ProductCardTheme.accentRed,
                        fontWeight = FontWeight.W800
                    )
                )
                // For example, minQuantity 1 hides this line, 5 shows "Мин. заказ: 5 шт.", and
                // zero or negative values also hide it.
                if (product.minQuantity > 1) {
                    Text(
                        text = "Мин. заказ: ${product.minQuantity} шт.",
                        style = MaterialTheme.typography.bodySmall.copy(color = ProductCardTheme.textMuted)
                    )
                }
            }
        }
    }
}
