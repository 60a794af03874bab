/*
 * Lists the vendor's tariffs from VendorViewModel under a header naming the current one, and loads
 * them once when the screen enters composition. Three flows feed it: the tariff list, the current
 * tariff's name and a loading flag. A spinner replaces the list only while loading with nothing
 * yet to show. Otherwise the header and one card per tariff appear, and a card counts as current
 * when the tariff carries its own flag or its name equals the current tariff's name.
 */
package by.cyleza.marketplace.presentation.ui.profile.vendor

import androidx.compose.foundation.BorderStroke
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
 * Тарифы продавца; текущий отмечен.
 */
@Composable
fun VendorTariffsScreen(viewModel: VendorViewModel, onBack: () -> Unit) {
    val tariffs by viewModel.tariffs.collectAsState()
    val currentTariff by viewModel.currentTariff.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()

    LaunchedEffect(Unit) {
        viewModel.loadTariffs()
    }

    Column(modifier = Modifier.fillMaxSize().background(ProductCardTheme.lightBg)) {
        ProfileBackBar(stringResource(R.string.vendor_tariffs_title), onBack)
        Box(modifier = Modifier.fillMaxSize()) {
            // The spinner needs both loading and an empty list, so refreshing a list already shown
            // keeps the old cards, and an empty list after loading shows the header alone.
            if (isLoading && tariffs.isEmpty()) {
                CircularProgressIndicator(modifier = Modifier.align(Alignment.Center), color = ProductCardTheme.accentGold)
            } else {
                LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    item {
                        // When currentTariff is null, the header shows a dash after the label.
                        Text(
                            text = "${stringResource(R.string.vendor_tariff_current)}: ${currentTariff ?: "—"}",
                            style = MaterialTheme.typography.titleMedium.copy(color = ProductCardTheme.primaryBlue, fontWeight = FontWeight.W700)
                        )
                        Text(text = stringResource(R.string.vendor_tariffs_available), color = ProductCardTheme.textMuted)
                    }
                    // No key is given, so items are tracked by position. Either test can mark a
                    // card, so if the flag and the name point to different tariffs, both get the
                    // gold border and the tick; for example, currentTariff "Pro" marks a tariff
                    // named "Pro" even when its isCurrent is false.
                    items(tariffs) { tariff ->
                        val isCurrent = tariff.isCurrent || tariff.name == currentTariff
                        Card(
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(12.dp),
                            colors = CardDefaults.cardColors(containerColor = Color.White),
                            border = if (isCurrent) BorderStroke(2.dp, ProductCardTheme.accentGold) else null
                        ) {
                            Column(modifier = Modifier.padding(12.dp)) {
                                Text(
                                    text = tariff.name,
                                    style = MaterialTheme.typography.titleMedium.copy(color = ProductCardTheme.primaryBlue, fontWeight = FontWeight.W600)
                                )
                                // Price and period are joined by a slash, so the values 20 and
                                // month give "20 / month".
                                Text(text = "${tariff.price} / ${tariff.period}", style = ProductCardTheme.ProductPrice)
                                Text(text = tariff.description, color = ProductCardTheme.textMuted)
                                // The tick line repeats the current-tariff label and goes with the
                                // gold border set above.
                                if (isCurrent) {
                                    Text(
                                        text = "✓ ${stringResource(R.string.vendor_tariff_current)}",
                                        color = ProductCardTheme.successGreen,
                                        fontWeight = FontWeight.W700
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
