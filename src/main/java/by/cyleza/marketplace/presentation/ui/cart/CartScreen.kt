/*
 * Cart UI driven entirely by the cartItems, totalPrice and itemCount flows of CartViewModel. An
 * empty list shows a placeholder and returns early. Otherwise a scrolling list of rows sits above
 * a fixed summary with the total, the count, checkout and a clear button. Row buttons call back
 * into the view model with the screen's userId, and the screen keeps no cart state of its own,
 * redrawing only when those flows emit. The default view model comes from viewModel() with a
 * factory that pulls use cases from AppModule, so a caller can pass its own instance instead.
 */
package by.cyleza.marketplace.presentation.ui.cart

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import by.cyleza.marketplace.R
import by.cyleza.marketplace.data.models.CartItem
import by.cyleza.marketplace.di.AppModule
import by.cyleza.marketplace.presentation.ui.theme.CustomAsyncImage
import by.cyleza.marketplace.presentation.ui.theme.ProductCardTheme
import by.cyleza.marketplace.presentation.viewmodels.CartViewModel

/**
 * Экран корзины: товары, количество, итог и переход к оформлению.
 * Изменения уходят на сервер через перегрузки CartViewModel с userId (при userId = 0 только локально).
 */
@Composable
fun CartScreen(
    onProceedToCheckout: () -> Unit,
    userId: Int,
    cartViewModel: CartViewModel = viewModel(
        factory = object : ViewModelProvider.Factory {
            // The factory ignores modelClass and always builds a CartViewModel.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                CartViewModel(AppModule.provideCartUseCase(), AppModule.provideFavoriteUseCase()) as T
        }
    )
) {
    // collectAsState turns each flow into Compose state, so each emission recomposes only the
    // parts that read it.
    val cartItems by cartViewModel.cartItems.collectAsState()
    val totalPrice by cartViewModel.totalPrice.collectAsState()
    val itemCount by cartViewModel.itemCount.collectAsState()

    // An empty cart never shows the summary, so checkout cannot be started from an empty cart
    // here.
    if (cartItems.isEmpty()) {
        Column(
            modifier = Modifier.fillMaxSize().background(ProductCardTheme.lightBg).padding(32.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(text = "🛒", fontSize = 60.sp)
            Spacer(Modifier.height(16.dp))
            Text(
                text = stringResource(R.string.cart_empty),
                style = MaterialTheme.typography.titleMedium.copy(color = ProductCardTheme.primaryBlue)
            )
            Text(
                text = stringResource(R.string.cart_empty_desc),
                style = MaterialTheme.typography.bodyMedium.copy(color = ProductCardTheme.textMuted)
            )
        }
        // Returning early is allowed in a composable; nothing below runs while the cart is empty.
        return
    }

    Column(modifier = Modifier.fillMaxSize().background(ProductCardTheme.lightBg)) {
        // weight(1f) gives the list all the height the summary leaves, which keeps the summary
        // pinned at the bottom however many rows there are.
        LazyColumn(
            modifier = Modifier.weight(1f).fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // productId keys each row, matching the one-row-per-product table, so Compose keeps
            // each row's state with its product when other rows are removed.
            items(cartItems, key = { it.productId }) { item ->
                CartItemRow(
                    item = item,
                    // The minimum order quantity is the floor, so "−" stops there.
                    onDecrease = { cartViewModel.updateQuantity(item.productId, item.quantity - 1, userId = userId) },
                    onIncrease = { cartViewModel.updateQuantity(item.productId, item.quantity + 1, userId = userId) },
                    onRemove = { cartViewModel.removeFromCart(item.productId, userId = userId) }
                )
            }
        }

        // Итог и оформление
        Column(modifier = Modifier.fillMaxWidth().background(Color.White).padding(16.dp)) {
            // SpaceBetween puts the total at the left edge and the count at the right.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // %.2f rounds to two decimals in the default locale, so 1234.5 becomes "1234.50",
                // or "1234,50" where the comma is the decimal separator. totalPrice must be a
                // floating-point value for this format.
                Text(
                    text = "${stringResource(R.string.cart_total)} ${String.format("%.2f", totalPrice)} ¥",
                    style = MaterialTheme.typography.titleMedium.copy(
                        color = ProductCardTheme.accentRed,
                        fontWeight = FontWeight.W800
                    )
                )
                // The count shown is itemCount from the view model, not cartItems.size, so it
                // shows whatever the view model tallies.
                Text(
                    text = "$itemCount ${stringResource(R.string.cart_item_count)}",
                    style = MaterialTheme.typography.bodyMedium.copy(color = ProductCardTheme.textMuted)
                )
            }
            Spacer(Modifier.height(8.dp))
            // Checkout only invokes the caller's callback; nothing is validated or sent from here.
            Button(
                onClick = onProceedToCheckout,
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(14.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = ProductCardTheme.accentGold,
                    contentColor = Color(0xFF1A1A1A)
                )
            ) {
                Text(
                    text = stringResource(R.string.cart_checkout),
                    style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.Bold)
                )
            }
            // Clears with the same userId as the row actions, and no confirmation is asked first.
            TextButton(onClick = { cartViewModel.clearCart(userId = userId) }, modifier = Modifier.fillMaxWidth()) {
                Text(text = "Очистить корзину", color = ProductCardTheme.textMuted)
            }
        }
    }
}

/**
 * Строка товара в корзине: фото, название, цена, количество и удаление.
 */
@Composable
private fun CartItemRow(
    item: CartItem,
    onDecrease: () -> Unit,
    onIncrease: () -> Unit,
    onRemove: () -> Unit
) {
    Card(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White)
    ) {
        Row(modifier = Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // item.image may be null and is passed to CustomAsyncImage unchanged.
            CustomAsyncImage(
                imageUrl = item.image,
                contentDescription = item.name,
                modifier = Modifier.size(72.dp),
                cornerRadius = 8
            )
            Spacer(Modifier.width(12.dp))
            // weight(1f) lets the text column take all the space between the image and the delete
            // button.
            Column(modifier = Modifier.weight(1f)) {
                // Long names are cut at two lines, so rows keep a bounded height.
                Text(
                    text = item.name,
                    maxLines = 2,
                    style = MaterialTheme.typography.bodyMedium.copy(
                        color = ProductCardTheme.primaryBlue,
                        fontWeight = FontWeight.W600
                    )
                )
                // price is the stored string shown as-is with the yuan sign, without the number
                // formatting the total gets.
                Text(
                    text = "${item.price} ¥",
                    style = MaterialTheme.typography.bodyLarge.copy(
                        color = ProductCardTheme.accentRed,
                        fontWeight = FontWeight.W800
                    )
                )
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The button is disabled when quantity is at or below minQuantity. With
                    // quantity 4 and minQuantity 3, one tap requests 3, and then the button turns
                    // off.
                    IconButton(onClick = onDecrease, enabled = item.quantity > item.minQuantity) {
                        Text(text = "−", fontSize = 20.sp)
                    }
                    // The same cart_item_count resource serves as the unit label here and in the
                    // summary.
                    Text(
                        text = "${item.quantity} ${stringResource(R.string.cart_item_count)}",
                        style = MaterialTheme.typography.bodyMedium.copy(color = ProductCardTheme.primaryBlue)
                    )
                    // No upper limit is applied here; each tap asks for quantity + 1.
                    IconButton(onClick = onIncrease) {
                        Text(text = "+", fontSize = 20.sp)
                    }
                }
            }
            // Remove drops the whole line at once, whatever minQuantity is.
            IconButton(onClick = onRemove) {
                Icon(imageVector = Icons.Default.Delete, contentDescription = stringResource(R.string.delete), tint = ProductCardTheme.textMuted)
            }
        }
    }
}
