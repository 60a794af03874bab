/*
 * Shows one conversation with a vendor about one product. It keeps only the messages from
 * MessagesViewModel's shared list whose vendorId and productId match, and shows them with the
 * user's own messages at the right. Messages load once on entry. Whenever the filtered list
 * changes, its unread messages are marked read and the view jumps to the newest. The bottom row
 * keeps typed text and picked files in local state. It sends through one of two view-model calls
 * depending on whether files are attached, then clears both at once.
 */
package by.cyleza.marketplace.presentation.ui.messages

import android.util.Log
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import by.cyleza.marketplace.di.AppModule
import by.cyleza.marketplace.presentation.ui.theme.ProductCardTheme
import by.cyleza.marketplace.presentation.viewmodels.MessagesViewModel
import java.io.File

/**
 * Переписка с продавцом vendorId о товаре productId: сообщения обеих сторон с датами, поле ввода,
 * отправка (с файлами — через загрузку) и отметка показанных сообщений прочитанными.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChatScreen(
    vendorId: Int,
    vendorName: String,
    productId: Int,
    productName: String,
    onBack: () -> Unit,
    viewModel: MessagesViewModel = viewModel()
) {
    // The context is needed for the cache directory and content resolver used by the file picker,
    // and for the error toast.
    val context = LocalContext.current
    val messages by viewModel.messages.collectAsState()
    // The filter runs on every recomposition. The read-marking effect below is keyed on this list,
    // so it restarts whenever the new list does not equal the previous one.
    val chatMessages = messages.filter { it.vendorId == vendorId && it.productId == productId }
    // The user id is read once for the life of this composition and passed to both send calls.
    val userId = remember { AppModule.provideTokenManager().getUserId() }
    var text by remember { mutableStateOf("") }
    // Files from several picks accumulate here until a send resets the list.
    var files by remember { mutableStateOf(listOf<File>()) }
    val listState = rememberLazyListState()

    // Выбранные файлы копируются в кэш, чтобы загрузить их как File
    val filePicker = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
        files = files + uris.map { uri ->
            File(context.cacheDir, uri.lastPathSegment?.substringAfterLast('/') ?: "file").also { file ->
                context.contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } }
            }
        }
    }

    // With a Unit key this runs once when the screen enters composition, not on later
    // recompositions.
    LaunchedEffect(Unit) {
        viewModel.loadMessages()
    }

    // Показанные непрочитанные сообщения отмечаются прочитанными: сразу в списке, затем на сервере
    LaunchedEffect(chatMessages) {
        // Example: if three of ten shown messages are unread, those three ids go to both calls,
        // and the list then scrolls to index 9, the newest message. An empty chat passes an empty
        // list to both calls and skips the scroll.
        val unreadIds = chatMessages.filter { it.isUnread }.map { it.id }
        viewModel.markMessagesAsReadLocal(unreadIds)
        viewModel.syncMessagesAsRead(unreadIds)
        if (chatMessages.isNotEmpty()) listState.scrollToItem(chatMessages.size - 1)
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        Text(vendorName)
                        // One line only, so a long product name cannot make the app bar taller.
                        Text(productName, style = MaterialTheme.typography.bodySmall, maxLines = 1)
                    }
                },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(imageVector = Icons.Default.ArrowBack, contentDescription = "Назад")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = ProductCardTheme.accentGold,
                    titleContentColor = Color.White,
                    navigationIconContentColor = Color.White
                )
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .background(ProductCardTheme.lightBg)
        ) {
            // weight(1f) gives the list all the height left over by the input row, which keeps the
            // input pinned at the bottom.
            LazyColumn(
                state = listState,
                modifier = Modifier.weight(1f).fillMaxWidth().padding(horizontal = 12.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // No key is given, so rows are identified by position in the filtered list.
                items(chatMessages) { message ->
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalAlignment = if (message.isOwn) Alignment.End else Alignment.Start
                    ) {
                        // Own messages get a tinted card aligned to the end; the vendor's are
                        // white and aligned to the start.
                        Card(
                            shape = RoundedCornerShape(12.dp),
                            colors = CardDefaults.cardColors(
                                containerColor = if (message.isOwn) Color(0xFFFFF4D6) else Color.White
                            )
                        ) {
                            Column(modifier = Modifier.padding(10.dp)) {
                                Text(message.from_user, style = MaterialTheme.typography.labelSmall, color = ProductCardTheme.textMuted)
                                Text(message.message, color = ProductCardTheme.primaryBlue)
                                Text(message.date, style = MaterialTheme.typography.labelSmall, color = ProductCardTheme.textMuted)
                            }
                        }
                    }
                }
            }

            Row(
                modifier = Modifier.fillMaxWidth().background(Color.White).padding(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The any-type filter with the multiple-content contract lets the user pick
                // several files of any kind at once.
                IconButton(onClick = { filePicker.launch("*/*") }) {
                    // Once files are attached the clip shows their count, for example 📎2.
                    Text(if (files.isEmpty()) "📎" else "📎${files.size}")
                }
                OutlinedTextField(
                    value = text,
                    onValueChange = { text = it },
                    modifier = Modifier.weight(1f),
                    placeholder = { Text("Сообщение") }
                )
                // The button is enabled by non-blank text or at least one file, so a files-only
                // message with empty text can be sent.
                IconButton(
                    onClick = {
                        Log.d("TFSR_DEBUG", "💬 ChatScreen: отправка, файлов=${files.size}")
                        val onError: (String) -> Unit = { Toast.makeText(context, "❌ Ошибка: $it", Toast.LENGTH_LONG).show() }
                        if (files.isEmpty()) {
                            // Both paths get the same ids, text and toast-showing error handler.
                            // The file list passed on is the one captured before the reset below,
                            // so clearing the state does not empty what was handed over.
                            viewModel.sendMessageOptimistic(userId, vendorId, productId, productName, text, onError = onError)
                        } else {
                            viewModel.sendMessageWithFiles(userId, vendorId, productId, productName, text, files, onError = onError)
                        }
                        text = ""
                        files = emptyList()
                    },
                    enabled = text.isNotBlank() || files.isNotEmpty()
                ) {
                    Icon(imageVector = Icons.Default.Send, contentDescription = "Отправить")
                }
            }
        }
    }
}
