/*
 * Shows the user's favorite products under a back bar, reading a product list and a BaseState from
 * FavoritesViewModel. By default the view model comes from viewModel() with an inline factory that
 * passes the favorite use case from AppModule. The factory is used only when the owner holds no
 * instance yet. A Loading state shows a spinner whatever the list holds; otherwise an empty list
 * shows a placeholder and a non-empty one shows rows that open the product on tap.
 */
package by.cyleza.marketplace.presentation.ui.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import by.cyleza.marketplace.R
import by.cyleza.marketplace.data.models.Product
import by.cyleza.marketplace.di.AppModule
import by.cyleza.marketplace.presentation.ui.SearchResultItem
import by.cyleza.marketplace.presentation.ui.theme.ProductCardTheme
import by.cyleza.marketplace.presentation.viewmodels.BaseState
import by.cyleza.marketplace.presentation.viewmodels.FavoritesViewModel

/**
 * Избранное: товары с отметкой в локальной базе; нажатие открывает товар.
 */
@Composable
fun FavoritesScreen(
    onProductClick: (Product) -> Unit,
    onBack: () -> Unit,
    viewModel: FavoritesViewModel = viewModel(
        factory = object : ViewModelProvider.Factory {
            // The factory always builds a FavoritesViewModel; the cast holds because this
            // parameter's type makes viewModel() ask for that class.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                FavoritesViewModel(AppModule.provideFavoriteUseCase()) as T
        }
    )
) {
    // Both flows are collected as state, so a change to either one recomposes the screen and
    // re-runs the branch choice below.
    val favorites by viewModel.favorites.collectAsState()
    val state by viewModel.state.collectAsState()

    Column(modifier = Modifier.fillMaxSize().background(ProductCardTheme.lightBg)) {
        ProfileBackBar(stringResource(R.string.favorites_title), onBack)
        // The order of the branches matters: Loading is checked first and hides even a non-empty
        // list.
        when {
            state is BaseState.Loading -> Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = ProductCardTheme.accentGold)
            }
            // Any state other than Loading with an empty list ends here, since no other state is
            // checked.
            favorites.isEmpty() -> Column(
                modifier = Modifier.fillMaxSize().padding(32.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(text = "❤️", fontSize = 60.sp)
                Spacer(Modifier.height(16.dp))
                Text(
                    text = stringResource(R.string.favorites_empty),
                    style = MaterialTheme.typography.titleMedium.copy(color = ProductCardTheme.primaryBlue)
                )
                Text(
                    text = stringResource(R.string.favorites_empty_desc),
                    style = MaterialTheme.typography.bodyMedium.copy(color = ProductCardTheme.textMuted)
                )
            }
            else -> LazyColumn {
                // Rows are keyed by product id, so each row keeps its identity when a favorite is
                // added or removed.
                items(favorites, key = { it.id }) { product ->
                    SearchResultItem(product = product, onClick = { onProductClick(product) })
                }
            }
        }
    }
}
