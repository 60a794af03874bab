/*
 * Shows the product catalog from three CatalogViewModel flows. When the product list is empty it
 * shows a spinner or a message. While searching it shows a plain result list. Otherwise it shows a
 * grid whose column count and spacing follow the screen width. The grid watches its own scroll
 * position through a derived flag and asks the view model for the next page once the last visible
 * card nears the end, showing a full-width spinner row while that page loads. CatalogProductCard
 * draws each grid card and passes taps on the card to the caller and taps on the heart to the view
 * model.
 */
package by.cyleza.marketplace.presentation.ui.catalog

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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import by.cyleza.marketplace.R
import by.cyleza.marketplace.data.models.Product
import by.cyleza.marketplace.presentation.ui.SearchResultItem
import by.cyleza.marketplace.presentation.ui.theme.CustomAsyncImage
import by.cyleza.marketplace.presentation.ui.theme.ProductCardTheme
import by.cyleza.marketplace.presentation.viewmodels.CatalogViewModel

/**
 * Каталог: сетка товаров с подгрузкой следующей страницы при прокрутке,
 * а во время поиска — список результатов.
 */
@Composable
fun CatalogScreen(
    viewModel: CatalogViewModel,
    isSearching: Boolean,
    onProductClick: (Product) -> Unit
) {
    // Each flow is collected as Compose state, so any new list or flag from the view model
    // recomposes the screen and picks one of the three branches below.
    val products by viewModel.products.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val isMoreLoading by viewModel.isMoreLoading.collectAsState()

    // An empty list is checked before search mode. With isLoading true a spinner shows; otherwise
    // the text depends on isSearching, so an empty catalog outside search reads as a loading error
    // rather than as no results.
    if (products.isEmpty()) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            if (isLoading) {
                CircularProgressIndicator(color = ProductCardTheme.accentGold)
            } else {
                Text(
                    text = stringResource(if (isSearching) R.string.search_no_results else R.string.loading_error),
                    style = MaterialTheme.typography.titleMedium.copy(color = ProductCardTheme.textMuted)
                )
            }
        }
    } else if (isSearching) {
        // The paging flag and effect exist only in the grid branch, so this list never asks for
        // more pages. Keying rows by id keeps each row tied to its product when the list changes.
        LazyColumn(modifier = Modifier.fillMaxSize().background(Color.White)) {
            items(products, key = { it.id }) { product ->
                SearchResultItem(product = product, onClick = { onProductClick(product) })
            }
        }
    } else {
        // Адаптивные колонки, как в магазине продавца
        val screenWidth = LocalConfiguration.current.screenWidthDp
        // Width buckets: a 411 dp screen gets 2 columns, a 700 dp screen 3, and anything from 900
        // dp up 4. From 600 dp up, gaps and outer padding are both 16 dp; below that, gaps are 10
        // dp and padding is 8 dp.
        val columns = when (screenWidth) {
            in 0 until 600 -> 2
            in 600 until 900 -> 3
            else -> 4
        }
        val spacing = if (screenWidth >= 600) 16.dp else 10.dp
        // The grid state is remembered so the scroll position survives recomposition and can be
        // read by the derived flag below.
        val gridState = rememberLazyGridState()
        // The next page is asked for when the last visible card is within four of the end.
        val nearEnd by remember {
            // derivedStateOf reruns this block when the layout info changes, but readers are
            // notified only when the boolean result flips, not on every scrolled frame.
            derivedStateOf {
                // Example: with 20 items laid out the threshold is 16, so the flag turns true once
                // index 16 or later is the last visible. The count includes the spinner row while
                // it is shown. With nothing visible the index falls back to 0, and the count > 0
                // check keeps an empty grid from counting as near its end.
                val lastVisible = gridState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
                gridState.layoutInfo.totalItemsCount > 0 && lastVisible >= gridState.layoutInfo.totalItemsCount - 4
            }
        }
        // Keyed on the flag, the effect restarts only when it flips, so loadMoreProducts is called
        // once per false-to-true crossing. Staying near the end does not ask again until a longer
        // list moves the threshold and the flag drops back to false.
        LaunchedEffect(nearEnd) {
            if (nearEnd) viewModel.loadMoreProducts()
        }
        LazyVerticalGrid(
            columns = GridCells.Fixed(columns),
            state = gridState,
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(if (screenWidth >= 600) 16.dp else 8.dp),
            verticalArrangement = Arrangement.spacedBy(spacing),
            horizontalArrangement = Arrangement.spacedBy(spacing)
        ) {
            // Rows are keyed by product id. A favorite tap goes straight to the view model by id,
            // while a card tap is handed to the caller with the whole product.
            items(products, key = { it.id }) { product ->
                CatalogProductCard(
                    product = product,
                    onClick = { onProductClick(product) },
                    onFavoriteClick = { viewModel.toggleFavorite(product.id) }
                )
            }
            // maxLineSpan makes the spinner take a whole row, so it sits under the last cards
            // whatever the column count.
            if (isMoreLoading) {
                item(span = { GridItemSpan(maxLineSpan) }) {
                    Box(modifier = Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(color = ProductCardTheme.accentGold)
                    }
                }
            }
        }
    }
}

/**
 * Карточка товара каталога: фото с сердечком избранного, название, цена,
 * минимальный заказ и статус доставки.
 */
@Composable
fun CatalogProductCard(
    product: Product,
    onClick: () -> Unit,
    onFavoriteClick: () -> Unit
) {
    // The whole card is clickable. The heart inside the Box has its own clickable, so a tap on the
    // heart goes to onFavoriteClick instead of onClick.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Box {
            // Only the first image is used, and a product with no images passes a null URL.
            // aspectRatio(1f) makes every picture square so cards in a row start their text at the
            // same height.
            CustomAsyncImage(
                imageUrl = product.images.firstOrNull()?.src,
                contentDescription = product.name,
                modifier = Modifier.fillMaxWidth().aspectRatio(1f),
                cornerRadius = 0
            )
            // Glyph and color both follow product.isFavorite, so a tap changes nothing here; the
            // heart redraws only when a product with the new flag arrives. Padding comes after
            // clickable, so the 8 dp around the glyph is part of the tap area.
            Text(
                text = if (product.isFavorite) "♥" else "♡",
                color = if (product.isFavorite) Color(0xFFFFC107) else Color.Gray,
                fontSize = 22.sp,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .clickable(onClick = onFavoriteClick)
                    .padding(8.dp)
            )
        }
        Column(modifier = Modifier.fillMaxWidth().padding(10.dp)) {
            // Setting minLines and maxLines both to 2 gives every title two lines of height, so a
            // short name does not make its card shorter than its neighbours.
            Text(text = product.name, style = ProductCardTheme.ProductTitle, maxLines = 2, minLines = 2)
            Spacer(Modifier.height(4.dp))
            // The price is printed as it stands with a yen sign appended; no rounding or number
            // formatting is applied.
            Text(text = "${product.price} ¥", style = ProductCardTheme.ProductPrice)
            Row {
                Text(text = stringResource(R.string.product_min_order), style = ProductCardTheme.ProductMinOrder)
                // The minimum quantity is followed by the count-unit string in a bolder style next
                // to the label.
                Text(text = "${product.minQuantity} ${stringResource(R.string.cart_item_count)}", style = ProductCardTheme.ProductMinOrderStrong)
            }
            // The delivery line is shown only for a non-empty status.
            if (!product.delivery_status.isNullOrEmpty()) {
                Text(text = product.delivery_status, style = ProductCardTheme.DeliveryStatus)
            }
        }
    }
}
