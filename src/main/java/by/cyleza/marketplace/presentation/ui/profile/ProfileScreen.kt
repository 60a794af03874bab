/*
 * Shows one of three profile states, chosen from the view model's isLoggedIn flow and a local
 * showRegister flag: the registration screen, a login card or the signed-in menu. The login email
 * starts from the value stored under CURRENT_USER_KEY in the tfsr_prefs shared preferences. The
 * prefs object, both text states, the loading state and the flag are passed to ProfileCardContent.
 * The signed-in list stacks the user card, the main sections, vendor rows when userType is vendor,
 * two message rows, the info sections, settings and logout, and routes each tap to its callback.
 */
package by.cyleza.marketplace.presentation.ui.profile

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import by.cyleza.marketplace.R
import by.cyleza.marketplace.data.models.MenuItem
import by.cyleza.marketplace.data.models.Product
import by.cyleza.marketplace.data.models.ProfileMenuData
import by.cyleza.marketplace.presentation.ui.theme.ProductCardTheme
import by.cyleza.marketplace.presentation.viewmodels.BaseState
import by.cyleza.marketplace.presentation.viewmodels.ProfileViewModel

// Последний введённый логин, его подставляем в форму входа
internal const val CURRENT_USER_KEY = "current_user"

/**
 * Гость видит форму входа или регистрацию, вошедший пользователь — карточку и меню профиля.
 * onAiAssistantClick and onLastViewedClick are accepted for the route, but nothing here draws them.
 */
@Composable
fun ProfileScreen(
    onMenuItemClick: (MenuItem) -> Unit,
    onSettingsClick: () -> Unit,
    onAiAssistantClick: () -> Unit,
    onOrdersClick: () -> Unit,
    onFavoritesClick: () -> Unit,
    onLastViewedClick: (Product) -> Unit,
    onVendorProductsClick: () -> Unit,
    onVendorOrdersClick: () -> Unit,
    onVendorStatsClick: () -> Unit,
    onVendorTariffsClick: () -> Unit,
    viewModel: ProfileViewModel
) {
    // The context is used for the preferences lookup and for building the click handlers of the
    // two message rows.
    val context = LocalContext.current
    // isLoggedIn and loginState are read through delegation. user and isLoading stay State objects
    // because they are passed on as they are.
    val isLoggedIn by viewModel.isLoggedIn.collectAsState()
    val user = viewModel.user.collectAsState()
    val loginState by viewModel.loginState.collectAsState()
    // Passed as a State object to ProfileCardContent, so that function reads the current value
    // itself.
    val isLoading = viewModel.isLoading.collectAsState()
    // Remembered so the preferences object is fetched once per composition, not on every
    // recomposition.
    val prefs = remember { context.getSharedPreferences("tfsr_prefs", Context.MODE_PRIVATE) }
    // Read only when this state is first created. Later writes to the preference do not update the
    // field while it stays in composition.
    val loginEmail = remember { mutableStateOf(prefs.getString(CURRENT_USER_KEY, null) ?: "") }
    // The password is never read from preferences and starts empty each time.
    val loginPassword = remember { mutableStateOf("") }
    // Only matters while logged out. Once isLoggedIn becomes true, the menu branch is shown
    // whatever this flag holds.
    val showRegister = remember { mutableStateOf(false) }

    // Because of this check order, a logged-in user never sees the register screen, even if the
    // flag is still true.
    if (!isLoggedIn && showRegister.value) {
        // On success the flag is cleared before the result goes to the view model. If isLoggedIn
        // then stays false, the login card is shown next.
        RegisterScreen(
            onLoginClick = { showRegister.value = false },
            onRegisterSuccess = { registered ->
                showRegister.value = false
                viewModel.setRegisteredUser(registered)
            }
        )
    } else if (!isLoggedIn) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(ProductCardTheme.lightBg)
                .verticalScroll(rememberScrollState())
                .padding(16.dp)
        ) {
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(24.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White),
                elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
            ) {
                // The form comes first. The error block below is added inside the same card, under
                // the form.
                ProfileCardContent(loginEmail, loginPassword, isLoading, prefs, viewModel, showRegister)
                // Ошибка входа (текст сервера) и переход к регистрации
                (loginState as? BaseState.Error)?.let { error ->
                    Text(
                        text = error.message,
                        color = MaterialTheme.colorScheme.error,
                        modifier = Modifier.padding(horizontal = 24.dp)
                    )
                    // The click handler is the object built from the view model and the flag, not
                    // a lambda.
                    TextButton(
                        onClick = ClearLoginAndShowRegister(viewModel, showRegister),
                        modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp)
                    ) {
                        Text(stringResource(R.string.profile_register), color = ProductCardTheme.primaryBlue)
                    }
                }
            }
        }
    } else {
        // Vendor rows depend on the exact string "vendor". A null user or any other type hides
        // them.
        val isVendor = user.value?.userType == "vendor"
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .background(ProductCardTheme.lightBg),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // ProfileInfoItem(user) produces a callable that is invoked at once with this item
            // scope.
            item { ProfileInfoItem(user)(this) }
            // The ids "orders" and "favorites" go to their own callbacks, and every other main
            // item goes to onMenuItemClick.
            items(ProfileMenuData.mainSections) { menuItem ->
                ProfileMenuRow(menuItem.emoji, menuItem.title) {
                    when (menuItem.id) {
                        "orders" -> onOrdersClick()
                        "favorites" -> onFavoritesClick()
                        else -> onMenuItemClick(menuItem)
                    }
                }
            }
            // These four extra rows appear only for vendors, and each one is bound directly to its
            // callback.
            if (isVendor) {
                item { ProfileMenuRow("🛍️", stringResource(R.string.vendor_products_title), onVendorProductsClick) }
                item { ProfileMenuRow("🧾", stringResource(R.string.vendor_orders_title), onVendorOrdersClick) }
                item { ProfileMenuRow("📊", stringResource(R.string.vendor_stats_title), onVendorStatsClick) }
                item { ProfileMenuRow("💰", stringResource(R.string.vendor_tariffs_title), onVendorTariffsClick) }
            }
            // Разделы «в разработке»: только сообщение
            item {
                // The click handler is built from the context and the message string, which is
                // already resolved during composition.
                ProfileMenuRow(
                    "📄", stringResource(R.string.profile_documents),
                    DocumentsToast(context, stringResource(R.string.profile_documents_development))
                )
            }
            item {
                ProfileMenuRow(
                    "🚚", stringResource(R.string.profile_delivery),
                    DeliveryToast(context, stringResource(R.string.profile_delivery_development))
                )
            }
            // Info sections have no special ids, so every tap goes to onMenuItemClick.
            items(ProfileMenuData.infoSections) { menuItem ->
                ProfileMenuRow(menuItem.emoji, menuItem.title) { onMenuItemClick(menuItem) }
            }
            item { ProfileMenuRow("⚙️", stringResource(R.string.settings_title), onSettingsClick) }
            item {
                // Only the view model is called here. The screen switches branches when the
                // isLoggedIn flow changes.
                Button(
                    onClick = { viewModel.logout() },
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = ProductCardTheme.accentRed)
                ) {
                    Text(stringResource(R.string.profile_logout), fontWeight = FontWeight.W600)
                }
            }
        }
    }
}

// Одна строка меню профиля: эмодзи, название, стрелка
@Composable
private fun ProfileMenuRow(emoji: String, title: String, onClick: () -> Unit) {
    // The whole card is clickable, and the weighted title pushes the arrow to the end of the row.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White)
    ) {
        Row(
            modifier = Modifier.padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(text = emoji, fontSize = 20.sp)
            Spacer(Modifier.width(12.dp))
            Text(
                text = title,
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.bodyLarge.copy(
                    color = ProductCardTheme.primaryBlue,
                    fontWeight = FontWeight.W600
                )
            )
            Text(text = "→", color = ProductCardTheme.textMuted)
        }
    }
}
