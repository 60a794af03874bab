/*
 * Manages the vendor's product list. It reads VendorViewModel's products and isLoading flows,
 * reloads on entry, and leaves add and edit navigation to the caller. Deletion takes two steps:
 * the trash button stores the product in productToDelete, which opens an AlertDialog. Confirming
 * calls deleteProduct and clears the field, while cancel or dismiss only clears it.
 * VendorEmptyText, which the orders screen also uses, draws the centred empty message.
 */
package by.cyleza.marketplace.presentation.ui.profile.vendor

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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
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
import by.cyleza.marketplace.data.models.Product
import by.cyleza.marketplace.presentation.ui.profile.ProfileBackBar
import by.cyleza.marketplace.presentation.ui.theme.ProductCardTheme
import by.cyleza.marketplace.presentation.viewmodels.VendorViewModel

/**
 * Товары продавца: список, добавление (+), правка по нажатию на карточку, удаление с подтверждением.
 */
@Composable
fun VendorProductsScreen(
    viewModel: VendorViewModel,
    onAddProduct: () -> Unit,
    onEditProduct: (Int) -> Unit,
    onBack: () -> Unit
) {
    val products by viewModel.products.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    // Null means no dialog. A non-null value both opens the dialog and names the product it acts
    // on.
    var productToDelete by remember { mutableStateOf<Product?>(null) }

    // Runs on every entry, so the list is fresh after returning from the add or edit form.
    LaunchedEffect(Unit) {
        viewModel.loadProducts()
    }

    Column(modifier = Modifier.fillMaxSize().background(ProductCardTheme.lightBg)) {
        ProfileBackBar(stringResource(R.string.vendor_products_title), onBack)
        Box(modifier = Modifier.fillMaxSize()) {
            // The spinner shows only when nothing is loaded yet, so the current list stays visible
            // during a reload.
            if (isLoading && products.isEmpty()) {
                CircularProgressIndicator(modifier = Modifier.align(Alignment.Center), color = ProductCardTheme.accentGold)
            } else if (products.isEmpty()) {
                // The empty state adds the hint text, which is the same string used to describe
                // the add button.
                VendorEmptyText(stringResource(R.string.vendor_products_empty), stringResource(R.string.vendor_products_add_hint))
            } else {
                LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Keyed by product id, so rows keep their identity when the list shifts after
                    // a delete. Duplicate ids would make the lazy list throw.
                    items(products, key = { it.id }) { product ->
                        Card(
                            onClick = { onEditProduct(product.id) },
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(12.dp),
                            colors = CardDefaults.cardColors(containerColor = Color.White)
                        ) {
                            Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                                Column(modifier = Modifier.weight(1f)) {
                                    Text(
                                        text = product.name,
                                        style = MaterialTheme.typography.titleMedium.copy(color = ProductCardTheme.primaryBlue, fontWeight = FontWeight.W600)
                                    )
                                    // The price is printed as stored, with a fixed ¥ sign and no
                                    // formatting.
                                    Text(text = "${product.price} ¥", style = ProductCardTheme.ProductPrice)
                                    // A null sku is shown as a dash.
                                    Text(
                                        text = "${stringResource(R.string.vendor_products_sku)}: ${product.sku ?: "—"}",
                                        color = ProductCardTheme.textMuted
                                    )
                                    // A null stock quantity is shown as 0, so unknown stock and
                                    // zero stock look the same.
                                    Text(text = "В наличии: ${product.stock_quantity ?: 0}", color = ProductCardTheme.textMuted)
                                    // loadProducts puts the vendor product's status into stock_status.
                                    Text(
                                        text = "${stringResource(R.string.vendor_products_status)}: ${product.stock_status}",
                                        color = ProductCardTheme.textMuted
                                    )
                                }
                                // Only marks the product. Nothing is deleted until the dialog is
                                // confirmed.
                                IconButton(onClick = { productToDelete = product }) {
                                    Icon(
                                        imageVector = Icons.Default.Delete,
                                        contentDescription = stringResource(R.string.delete),
                                        tint = ProductCardTheme.accentRed
                                    )
                                }
                            }
                        }
                    }
                }
            }
            // Drawn after the branches inside the same Box, so it sits on top in the bottom-end
            // corner and stays visible in every state, including while loading.
            FloatingActionButton(
                onClick = onAddProduct,
                modifier = Modifier.align(Alignment.BottomEnd).padding(16.dp),
                containerColor = ProductCardTheme.accentGold
            ) {
                Icon(imageVector = Icons.Default.Add, contentDescription = stringResource(R.string.vendor_products_add_hint))
            }
        }
    }

    // Placed outside the Column. AlertDialog opens in its own window, so its place in the tree
    // does not affect the layout. Confirming calls deleteProduct before clearing the state, and
    // the list changes only through the products flow.
    productToDelete?.let { product ->
        AlertDialog(
            onDismissRequest = { productToDelete = null },
            title = { Text(stringResource(R.string.delete)) },
            text = { Text("Удалить товар «${product.name}»?") },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.deleteProduct(product.id)
                    productToDelete = null
                }) { Text(stringResource(R.string.yes)) }
            },
            dismissButton = {
                TextButton(onClick = { productToDelete = null }) { Text(stringResource(R.string.cancel)) }
            }
        )
    }
}

/**
 * Пустой список кабинета: текст и, если есть, подсказка под ним.
 */
@Composable
internal fun VendorEmptyText(text: String, hint: String? = null) {
    // fillMaxSize together with centred arrangement and alignment places the text in the middle of
    // the area it is given.
    Column(
        modifier = Modifier.fillMaxSize().padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(text = text, style = MaterialTheme.typography.titleMedium.copy(color = ProductCardTheme.textMuted))
        // When hint is null, the second line is left out entirely.
        hint?.let { Text(text = it, color = ProductCardTheme.textMuted) }
    }
}
