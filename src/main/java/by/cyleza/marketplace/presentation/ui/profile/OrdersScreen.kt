/*
 * Fetches the signed-in user's orders once from the order repository and lists them as cards. A
 * LaunchedEffect stores either the orders or the error message from the result and then clears
 * isLoading. The Column uses those three states to choose a spinner, a message or a LazyColumn.
 * Each OrderCard shows the number, a translated status, the date, one line per item and the total,
 * with amounts in the order's currency.
 */
package by.cyleza.marketplace.presentation.ui.profile

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import by.cyleza.marketplace.R
import by.cyleza.marketplace.data.models.Order
import by.cyleza.marketplace.di.AppModule
import by.cyleza.marketplace.presentation.ui.theme.ProductCardTheme

/**
 * Мои заказы: список заказов пользователя с сервера (tfsr/v1/orders), новые сверху.
 */
@Composable
fun OrdersScreen(onBack: () -> Unit) {
    // Stays empty when the request fails, so the message branch below also covers errors.
    var orders by remember { mutableStateOf<List<Order>>(emptyList()) }
    var isLoading by remember { mutableStateOf(true) }
    // Null means no failure. A failure without a message stores an empty string, which still
    // counts as an error.
    var error by remember { mutableStateOf<String?>(null) }

    // Keyed on Unit, so it runs once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        // getOrders returns a Result, and exactly one of the onSuccess and onFailure handlers
        // runs.
        AppModule.provideOrderRepository().getOrders()
            .onSuccess { orders = it }
            .onFailure { error = it.message ?: "" }
        // Logged after the handlers run, so it reports the values that were just set.
        Log.d("TFSR_DEBUG", "📦 OrdersScreen: заказов ${orders.size}, ошибка: $error")
        // Cleared only after the result is stored, so the empty or error branch never appears
        // before the data is in place.
        isLoading = false
    }

    Column(modifier = Modifier.fillMaxSize().background(ProductCardTheme.lightBg)) {
        ProfileBackBar(stringResource(R.string.orders_title), onBack)
        when {
            isLoading -> Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = ProductCardTheme.accentGold)
            }
            // An error takes precedence. With error "timeout", the text is the loading-error label
            // followed by ": timeout". Without an error, an empty list shows the empty-orders
            // label.
            error != null || orders.isEmpty() -> Text(
                text = if (error != null) "${stringResource(R.string.loading_error)}: $error"
                else stringResource(R.string.orders_empty),
                style = MaterialTheme.typography.titleMedium.copy(color = ProductCardTheme.textMuted),
                modifier = Modifier.padding(24.dp)
            )
            else -> LazyColumn(
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Items are keyed by order id. Ids must be unique within the list, because
                // duplicate keys make the lazy list throw.
                items(orders, key = { it.id }) { order -> OrderCard(order) }
            }
        }
    }
}

/**
 * Renders one order as a white card with a header row, the date, the item lines and the total.
 */
@Composable
private fun OrderCard(order: Order) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Column(modifier = Modifier.padding(12.dp)) {
            // The number takes the remaining width through weight, which pushes the status text to
            // the right edge.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = "Заказ № ${order.number}",
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.titleMedium.copy(
                        color = ProductCardTheme.primaryBlue,
                        fontWeight = FontWeight.W700
                    )
                )
                // Статусы WooCommerce; неизвестный показываем как есть
                Text(
                    text = when (order.status) {
                        "completed" -> stringResource(R.string.orders_completed)
                        "shipped" -> stringResource(R.string.orders_shipped)
                        "pending", "processing", "on-hold" -> stringResource(R.string.orders_pending)
                        else -> order.status
                    },
                    style = MaterialTheme.typography.bodySmall.copy(
                        color = if (order.status == "completed") ProductCardTheme.successGreen else ProductCardTheme.accentGold,
                        fontWeight = FontWeight.W600
                    )
                )
            }
            // Only the date-time separator T is replaced by a space. No other parsing or
            // formatting is done, so other formats pass through unchanged.
            Text(
                text = "📅 ${order.date_created.replace('T', ' ')}",
                style = MaterialTheme.typography.bodySmall.copy(color = ProductCardTheme.textMuted)
            )
            // Each item gets one line. For example, name "Mug", quantity 2, total 15.00 and
            // currency USD give "• Mug × 2 — 15.00 USD".
            order.line_items.forEach { line ->
                Text(
                    text = "• ${line.name} × ${line.quantity} — ${line.total} ${order.currency}",
                    style = MaterialTheme.typography.bodySmall.copy(color = ProductCardTheme.primaryBlue),
                    modifier = Modifier.padding(top = 4.dp)
                )
            }
            // Shows the order total as received; it is not recalculated from the item lines.
            Text(
                text = "Итого: ${order.total} ${order.currency}",
                style = MaterialTheme.typography.bodyMedium.copy(
                    color = ProductCardTheme.accentRed,
                    fontWeight = FontWeight.W700
                ),
                modifier = Modifier.padding(top = 8.dp)
            )
        }
    }
}
