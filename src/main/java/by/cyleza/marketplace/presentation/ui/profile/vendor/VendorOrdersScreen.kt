/*
 * Lists orders that contain the vendor's products, taken from VendorViewModel's orders and
 * isLoading flows. A LaunchedEffect asks the view model to load once per entry, and the screen
 * only reads the flows without changing them. The spinner appears only while loading with nothing
 * to show yet, so earlier orders stay visible during a reload. An empty result shows a message.
 * Otherwise each order becomes a card with its number, date, customer, total and a translated
 * status.
 */
package by.cyleza.marketplace.presentation.ui.profile.vendor

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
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
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import by.cyleza.marketplace.R
import by.cyleza.marketplace.presentation.ui.profile.ProfileBackBar
import by.cyleza.marketplace.presentation.ui.theme.ProductCardTheme
import by.cyleza.marketplace.presentation.viewmodels.VendorViewModel

/**
 * Заказы с товарами продавца.
 */
@Composable
fun VendorOrdersScreen(viewModel: VendorViewModel, onBack: () -> Unit) {
    val orders by viewModel.orders.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()

    // Keyed on Unit, so there is one load each time the screen enters composition.
    LaunchedEffect(Unit) {
        viewModel.loadOrders()
    }

    Column(modifier = Modifier.fillMaxSize().background(ProductCardTheme.lightBg)) {
        ProfileBackBar(stringResource(R.string.vendor_orders_title), onBack)
        Box(modifier = Modifier.fillMaxSize()) {
            // Both conditions are needed for the spinner. A reload over existing orders keeps the
            // list on screen.
            if (isLoading && orders.isEmpty()) {
                CircularProgressIndicator(modifier = Modifier.align(Alignment.Center), color = ProductCardTheme.accentGold)
            } else if (orders.isEmpty()) {
                // No error flow is read here, so a finished load with no orders always shows this
                // text, whatever the reason.
                VendorEmptyText(stringResource(R.string.vendor_orders_empty))
            } else {
                LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // No key is given, so items are tracked by their position in the list.
                    items(orders) { order ->
                        // Unknown statuses are shown as the server sends them.
                        val status = when (order.status) {
                            "completed" -> stringResource(R.string.vendor_order_delivered)
                            "processing" -> stringResource(R.string.vendor_order_processing)
                            "pending" -> stringResource(R.string.vendor_order_waiting)
                            else -> order.status
                        }
                        Card(
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(12.dp),
                            colors = CardDefaults.cardColors(containerColor = Color.White)
                        ) {
                            Column(modifier = Modifier.padding(12.dp)) {
                                // The label and the id are joined with no separator, so any
                                // spacing must come from the string resource.
                                Text(
                                    text = "${stringResource(R.string.vendor_order_number)}${order.id}",
                                    style = MaterialTheme.typography.titleMedium.copy(color = ProductCardTheme.primaryBlue, fontWeight = FontWeight.W600)
                                )
                                Text(text = order.date, color = ProductCardTheme.textMuted)
                                Text(text = "${stringResource(R.string.vendor_order_customer)}: ${order.customer}")
                                // The total is printed as it is with a fixed ¥ sign, whereas
                                // OrdersScreen uses each order's own currency.
                                Text(text = "${order.total} ¥", style = ProductCardTheme.ProductPrice)
                                // Shows the translated label, or the raw status for values outside
                                // the three known ones.
                                Text(text = status, fontWeight = FontWeight.W600)
                            }
                        }
                    }
                }
            }
        }
    }
}
