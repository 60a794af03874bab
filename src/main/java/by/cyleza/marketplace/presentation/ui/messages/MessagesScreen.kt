/*
 * Lists the user's conversations from MessagesViewModel's shared message list. Messages are
 * grouped by vendor and product pair, with one card per pair showing product name, vendor name,
 * last message and unread count. Messages are reloaded each time the screen enters composition,
 * and a tap passes the pair's ids and derived names to onOpenChat. When the user is not logged in,
 * a button clears stored guest messages both in the view model and in GuestMessageStore.
 */
package by.cyleza.marketplace.presentation.ui.messages

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import by.cyleza.marketplace.di.AppModule
import by.cyleza.marketplace.presentation.ui.theme.ProductCardTheme
import by.cyleza.marketplace.presentation.viewmodels.MessagesViewModel
import by.cyleza.marketplace.utils.GuestMessageStore

/**
 * Список переписок пользователя: по одной карточке на продавца и товар, с числом непрочитанных.
 * Нажатие открывает чат через onOpenChat(vendorId, vendorName, productId, productName).
 */
@Composable
fun MessagesScreen(
    viewModel: MessagesViewModel,
    onOpenChat: (Int, String, Int, String) -> Unit
) {
    val messages by viewModel.messages.collectAsState()
    // Login status here decides only whether the guest clear button is shown.
    val isLoggedIn = AppModule.provideTokenManager().isLoggedIn()

    // Загружается при каждом входе на экран, так что прочитанное в чате обновляется
    LaunchedEffect(Unit) {
        viewModel.loadMessages()
    }

    // Переписки по продавцу и товару
    val chats = messages.groupBy { it.vendorId to it.productId }

    Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
        if (!isLoggedIn) {
            // Гостевые сообщения хранятся только на устройстве
            TextButton(
                onClick = {
                    MessagesViewModel.clearGuestMessages()
                    GuestMessageStore.clearMessages()
                },
                modifier = Modifier.align(Alignment.End)
            ) {
                Text(stringResource(R.string.messages_clear), color = ProductCardTheme.primaryBlue)
            }
        }
        // chats is empty exactly when messages is empty, since groupBy never creates an empty
        // group.
        if (chats.isEmpty()) {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = stringResource(R.string.messages_empty),
                    style = MaterialTheme.typography.titleMedium,
                    color = ProductCardTheme.primaryBlue
                )
                Text(
                    text = stringResource(R.string.messages_empty_desc),
                    color = ProductCardTheme.textMuted
                )
            }
        } else {
            LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // groupBy keeps the order in which each pair first appears, and keeps message
                // order inside each group. Card order and the message taken as last both follow
                // the order of the view model's list.
                items(chats.entries.toList()) { (key, chatMessages) ->
                    val (vendorId, productId) = key
                    // The subject carries the product name; the vendor's name comes from its replies.
                    val productName = chatMessages.first().subject
                    // If every message in a chat is the user's own, no vendor name can be found
                    // and the fixed default is shown.
                    val vendorName = chatMessages.firstOrNull { !it.isOwn }?.from_user ?: "Продавец"
                    // Example: a chat of five messages with two unread shows the unread label with
                    // 2; with none unread the label is left out.
                    val unread = chatMessages.count { it.isUnread }
                    // The tap passes the names worked out for this card, so the chat's app bar
                    // shows the same product and vendor names.
                    Card(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { onOpenChat(vendorId, vendorName, productId, productName) },
                        shape = RoundedCornerShape(12.dp),
                        colors = CardDefaults.cardColors(containerColor = Color.White)
                    ) {
                        Column(modifier = Modifier.padding(12.dp)) {
                            Text(productName, fontWeight = FontWeight.Bold, color = ProductCardTheme.primaryBlue)
                            Text(vendorName, color = ProductCardTheme.textMuted)
                            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                                // first() and last() on a group cannot throw, because each group
                                // holds at least one message.
                                Text(chatMessages.last().message, maxLines = 1, modifier = Modifier.weight(1f))
                                if (unread > 0) {
                                    Text(
                                        "${stringResource(R.string.messages_unread)}: $unread",
                                        color = ProductCardTheme.accentRed,
                                        fontWeight = FontWeight.Bold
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
