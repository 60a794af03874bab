/*
 * Shows a vendor's four statistics figures under a back bar, reading the stats object and the
 * loading flag that VendorViewModel exposes as state flows. When the screen enters composition it
 * asks the view model once to load the stats, and after that it only redraws from the collected
 * values. While there is no stats object, it shows a spinner during loading and an error text
 * otherwise. Once stats exist they are drawn as StatCard cards, with no spinner even if a later
 * load runs.
 */
package by.cyleza.marketplace.presentation.ui.profile.vendor

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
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
 * Статистика продавца: просмотры, уникальные посетители, товары и новые товары.
 */
@Composable
fun VendorStatsScreen(viewModel: VendorViewModel, onBack: () -> Unit) {
    // Collecting turns each flow emission into a recomposition, so a new stats object replaces the
    // cards on the next frame.
    val stats by viewModel.stats.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()

    // Keyed on Unit, so loadStats runs once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        viewModel.loadStats()
    }

    Column(modifier = Modifier.fillMaxSize().background(ProductCardTheme.lightBg)) {
        ProfileBackBar(stringResource(R.string.vendor_stats_title), onBack)
        Box(modifier = Modifier.fillMaxSize()) {
            // Copied into a local because a delegated property can't be smart-cast; the null check
            // below then lets the else branch read the fields directly.
            val current = stats
            if (current == null) {
                if (isLoading) {
                    CircularProgressIndicator(modifier = Modifier.align(Alignment.Center), color = ProductCardTheme.accentGold)
                } else {
                    VendorEmptyText(stringResource(R.string.loading_error))
                }
            } else {
                Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    StatCard(stringResource(R.string.vendor_stats_views), current.total_views)
                    StatCard(stringResource(R.string.vendor_stats_unique), current.unique_visitors)
                    StatCard(stringResource(R.string.vendor_stats_products), current.products_count)
                    StatCard(stringResource(R.string.vendor_stats_new), current.new_products)
                }
            }
        }
    }
}

/**
 * One white card with a muted label above the number in bold blue; the Int is printed with
 * toString, so 12500 shows as 12500 with no digit grouping.
 */
@Composable
private fun StatCard(title: String, value: Int) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White)
    ) {
        Column(modifier = Modifier.padding(12.dp)) {
            Text(text = title, color = ProductCardTheme.textMuted)
            Text(
                text = value.toString(),
                style = MaterialTheme.typography.headlineSmall.copy(color = ProductCardTheme.primaryBlue, fontWeight = FontWeight.W700)
            )
        }
    }
}
