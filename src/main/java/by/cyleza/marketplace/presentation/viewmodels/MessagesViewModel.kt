/*
 * Keeps the state of a messaging screen: the loaded message list, a count of chats with unread
 * messages, loading and send flags, and the results of sends and uploads, all exposed as read-only
 * StateFlows. A logged-in user's messages come from the server through loadMessages. Sends, read
 * marks and sends with attachments go to the lazily created apiService, and most of them reload
 * the list through loadMessages when the server reports success. Guest messages live in a
 * process-wide list in the companion object and are mirrored into the flows by addLocalMessage.
 * Sending with files first uploads each file through uploadFile, on a separately built Retrofit
 * client, and then sends the collected URLs.
 */
package by.cyleza.marketplace.presentation.viewmodels

import android.util.Log

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import by.cyleza.marketplace.data.api.ApiClient
import by.cyleza.marketplace.data.api.TfsrApiService
import by.cyleza.marketplace.data.models.BulkReadRequest
import by.cyleza.marketplace.data.models.Message
import by.cyleza.marketplace.data.models.SendMessageRequest
import by.cyleza.marketplace.data.models.SendMessageResponse
import by.cyleza.marketplace.data.models.UploadResponse
import by.cyleza.marketplace.di.AppModule
import by.cyleza.marketplace.utils.AuthInterceptor
import by.cyleza.marketplace.utils.GuestMessageStore

import com.google.gson.Gson

import java.io.File
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class MessagesViewModel : ViewModel() {

    /**
     * The companion list is shared by every MessagesViewModel instance and lives as long as the
     * process, so guest messages survive the screen being recreated until clearGuestMessages is
     * called.
     */
    companion object {
        // Статический список для гостевых сообщений
        private val guestMessagesList = mutableListOf<Message>()

        /**
         * Returns a copy, so callers and the flows get a snapshot that later additions to the
         * shared list do not change.
         */
        fun getGuestMessages(): List<Message> = guestMessagesList.toList()

        fun addGuestMessage(message: Message) {
            guestMessagesList.add(message)
            Log.d("TFSR_DEBUG", "📩 guestMessagesList: добавлено сообщение, всего=${guestMessagesList.size}")
        }

        fun clearGuestMessages() {
            guestMessagesList.clear()
        }
    }

    private val _messages = MutableStateFlow<List<Message>>(emptyList())
    val messages: StateFlow<List<Message>> = _messages.asStateFlow()

    /**
     * Seeded once, at construction, from a snapshot of the shared guest list; it changes
     * afterwards only through addLocalMessage or the guest branch of loadMessages.
     */
    private val _guestMessages = MutableStateFlow<List<Message>>(getGuestMessages())
    val guestMessages: StateFlow<List<Message>> = _guestMessages.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _sendResult = MutableStateFlow<SendMessageResponse?>(null)
    val sendResult: StateFlow<SendMessageResponse?> = _sendResult.asStateFlow()

    private val _unreadCount = MutableStateFlow(0)
    val unreadCount: StateFlow<Int> = _unreadCount.asStateFlow()

    // API сервис для MessagesViewModel
    private val apiService: MessagesApiService by lazy {
        // Because of the lazy delegate, the service is built on first use from AppModule rather
        // than when the ViewModel is constructed.
        AppModule.provideMessagesApiService()
    }

    // Состояние прогресса загрузки файлов
    private val _uploadProgress = MutableStateFlow<Float?>(null)
    val uploadProgress: StateFlow<Float?> = _uploadProgress.asStateFlow()

    private val _uploadResult = MutableStateFlow<UploadResponse?>(null)
    val uploadResult: StateFlow<UploadResponse?> = _uploadResult.asStateFlow()

    // ==================== ЗАГРУЗКА СООБЩЕНИЙ ====================

    fun loadMessages() {
        // The login check runs on every call, so a guest never gets server data. In that case both
        // lists and the unread count are emptied, but the shared companion guest list itself is
        // not cleared.
        viewModelScope.launch {
            _isLoading.value = true
            try {
                // ✅ ПРОВЕРКА: есть ли токен в TokenManager
                val tokenManager = AppModule.provideTokenManager()
                val token = tokenManager.getToken()
                Log.d("TFSR_DEBUG", "📩 loadMessages: token present = ${token != null}")
                // ✅ ПРОВЕРКА: для гостей не показываем сообщения
                if (!tokenManager.isLoggedIn()) {
                    Log.d("TFSR_DEBUG", "📩 Гость: сообщения скрыты")
                    _guestMessages.value = emptyList()
                    _messages.value = emptyList()
                    _unreadCount.value = 0
                    // This path returns early and skips the reset at the end of the coroutine, so
                    // the loading flag has to be cleared here.
                    _isLoading.value = false
                    return@launch
                }

                Log.d("TFSR_DEBUG", "📩 loadMessages() вызван для авторизованного пользователя")
                // ✅ ИСПОЛЬЗУЕМ apiService из класса
                val response = apiService.getMessages()
                // The whole response is serialized back to JSON only so it can be written to the
                // debug log.
                val json = Gson().toJson(response)
                Log.d("TFSR_DEBUG", "📩 RAW JSON: $json")

                Log.d("TFSR_DEBUG", "📩 loadMessages() response: success=${response.success}, messages=${response.messages.size}")
                if (response.success) {
                    _messages.value = response.messages
                    // Counts conversations, not messages: unread messages with positive vendor and
                    // product ids are keyed as "vendorId_productId" and deduplicated. For example,
                    // two unread messages for vendor 1 and product 2, one unread message with
                    // productId 0 and one read message for vendor 4 and product 5 give the keys
                    // "1_2" and "1_2", so the count is 1.
                    val unread = response.messages
                        .filter { it.isUnread }
                        .filter { it.vendorId > 0 && it.productId > 0 }
                        .map { "${it.vendorId}_${it.productId}" }
                        .distinct()
                        .count()
                    _unreadCount.value = unread
                    Log.d("TFSR_DEBUG", "📩 Загружено сообщений: ${response.messages.size}, чатов с непрочитанными: $unread")
                } else {
                    // On a server-side failure the previous list and unread count stay as they
                    // were.
                    Log.e("TFSR_DEBUG", "❌ Ошибка загрузки сообщений: ${response.message}")
                }
            } catch (e: Exception) {
                Log.e("TFSR_DEBUG", "❌ Исключение при загрузке сообщений: ${e.message}")
            }
            // Reached after both success and a caught exception, so the loading flag cannot stay
            // set after a failure.
            _isLoading.value = false
        }
    }

    // ==================== ОТПРАВКА СООБЩЕНИЯ (ОБЫЧНАЯ) ====================

    fun sendMessage(
        userId: Int,
        vendorId: Int,
        productId: Int,
        subject: String,
        message: String
    ) {
        Log.d("TFSR_DEBUG", "📩 sendMessage() вызван")
        Log.d("TFSR_DEBUG", "📩 userId: $userId, vendorId: $vendorId, productId: $productId")
        viewModelScope.launch {
            _isLoading.value = true
            try {
                // ✅ Для гостей (userId = 0)
                if (userId == 0) {
                    Log.d("TFSR_DEBUG", "📩 Отправка от гостя")
                    val request = SendMessageRequest(
                        user_id = 0,
                        vendor_id = vendorId,
                        product_id = productId,
                        subject = subject,
                        message = message,
                        guest_email = "guest@marketplace.example",
                        guest_name = "Гость"
                    )
                    val response = apiService.sendMessage(request)
                    Log.d("TFSR_DEBUG", "📩 Response: success=${response.success}, message=${response.message}")

                    if (response.success) {
                        // Добавляем сообщение гостю в список
                        val newMessage = Message(
                            id = response.message_id ?: System.currentTimeMillis().toInt(),
                            from_user = "Вы (гость)",
                            subject = subject,
                            message = message,
                            date = android.text.format.DateFormat.format("dd.MM.yyyy HH:mm", System.currentTimeMillis()).toString(),
                            isOwn = true,
                            isUnread = false,
                            vendorId = vendorId,
                            productId = productId
                        )
                        // addLocalMessage replaces the whole visible list with the guest list, so
                        // any server messages in _messages are dropped from view.
                        addLocalMessage(newMessage)
                        Log.d("TFSR_DEBUG", "📩 Сообщение гостя добавлено локально, всего=${getGuestMessages().size}")
                    }
                    _sendResult.value = response
                }
                // ✅ Для авторизованных пользователей
                else {
                    val request = SendMessageRequest(
                        user_id = userId,
                        vendor_id = vendorId,
                        product_id = productId,
                        subject = subject,
                        message = message
                    )
                    Log.d("TFSR_DEBUG", "📩 Request: $request")
                    val response = apiService.sendMessage(request)
                    Log.d("TFSR_DEBUG", "📩 Response: success=${response.success}, message=${response.message}")
                    // The result is published before the reload starts, so an observer sees the
                    // send outcome without waiting for the list to refresh.
                    _sendResult.value = response

                    if (response.success) {
                        Log.d("TFSR_DEBUG", "📩 Сообщение отправлено: ${response.message_id}")
                        loadMessages()
                    } else {
                        Log.e("TFSR_DEBUG", "❌ Ошибка отправки: ${response.message}")
                    }
                }
            } catch (e: Exception) {
                Log.e("TFSR_DEBUG", "❌ Исключение при отправке: ${e.message}")
                // An exception is turned into a failed SendMessageResponse, so observers of
                // sendResult see a failure rather than a stale or null value.
                _sendResult.value = SendMessageResponse(
                    success = false,
                    message = e.message ?: "Ошибка отправки"
                )
            }
            _isLoading.value = false
        }
    }

    // ==================== ОПТИМИСТИЧНАЯ ОТПРАВКА ====================

    fun sendMessageOptimistic(
        userId: Int,
        vendorId: Int,
        productId: Int,
        subject: String,
        message: String,
        onSuccess: (Int) -> Unit = {},
        onError: (String) -> Unit = {}
    ) {
        Log.d("TFSR_DEBUG", "📩 sendMessageOptimistic: userId=$userId, vendorId=$vendorId")

        // The clock value is truncated to Int and negated to form a placeholder id.
        // updateMessageId and markMessageAsError later look up this same value to find the
        // placeholder message.
        val tempId = -(System.currentTimeMillis().toInt())
        val tempMessage = Message(
            id = tempId,
            from_user = if (userId == 0) "Вы (гость)" else "Вы",
            subject = subject,
            message = message,
            date = android.text.format.DateFormat.format("dd.MM.yyyy HH:mm", System.currentTimeMillis()).toString(),
            isOwn = true,
            isUnread = false,
            vendorId = vendorId,
            productId = productId
        )
        // The placeholder is added before the network call starts, so the UI shows the message at
        // once; this also resets the unread count to 0.
        addMessageOptimistic(tempMessage)

        viewModelScope.launch {
            try {
                if (userId == 0) {
                    // ✅ Гостевая отправка
                    val request = SendMessageRequest(
                        user_id = 0,
                        vendor_id = vendorId,
                        product_id = productId,
                        subject = subject,
                        message = message,
                        guest_email = "guest@marketplace.example",
                        guest_name = "Гость"
                    )
                    val response = apiService.sendMessage(request)
                    if (response.success) {
                        // When the server gives no message_id, the placeholder is renumbered to -1
                        // and onSuccess also receives -1.
                        updateMessageId(tempId, response.message_id ?: -1)
                        onSuccess(response.message_id ?: -1)
                    } else {
                        // On failure the placeholder is left in the list; onError gets the server
                        // message or a default text.
                        markMessageAsError(tempId)
                        onError(response.message ?: "Ошибка отправки")
                    }
                } else {
                    // ✅ Обычная отправка
                    val response = apiService.sendMessage(
                        SendMessageRequest(userId, vendorId, productId, subject, message)
                    )
                    if (response.success) {
                        updateMessageId(tempId, response.message_id ?: -1)
                        onSuccess(response.message_id ?: -1)
                    } else {
                        markMessageAsError(tempId)
                        onError(response.message ?: "Ошибка отправки")
                    }
                }
            } catch (e: Exception) {
                markMessageAsError(tempId)
                onError(e.message ?: "Ошибка отправки")
            }
        }
    }

    /**
     * Both the guest and the logged-in branch of the optimistic send come here. The entry with the
     * placeholder id is replaced by a copy carrying the real id, and GuestMessageStore is told to
     * mark the placeholder id read and to store the renumbered message. Nothing happens if the
     * placeholder is no longer in the list, for example after a reload replaced _messages.
     */
    private fun updateMessageId(tempId: Int, realId: Int) {
        val currentList = _messages.value.toMutableList()
        val index = currentList.indexOfFirst { it.id == tempId }
        if (index != -1) {
            val updatedMessage = currentList[index].copy(id = realId)
            currentList[index] = updatedMessage
            _messages.value = currentList
            // ✅ Помечаем временное сообщение как прочитанное
            GuestMessageStore.markMessageAsRead(tempId)
            // ✅ Добавляем новое сообщение с реальным ID
            GuestMessageStore.addMessage(updatedMessage)
            Log.d("TFSR_DEBUG", "📩 updateMessageId: $tempId -> $realId")
        }
    }

    /**
     * Looks up the placeholder only to log the failure; the list and the message are not changed.
     */
    private fun markMessageAsError(tempId: Int) {
        val currentList = _messages.value.toMutableList()
        val index = currentList.indexOfFirst { it.id == tempId }
        if (index != -1) {
            Log.e("TFSR_DEBUG", "❌ Сообщение $tempId не отправлено")
        }
    }

    // Добавление локального сообщения для гостя
    fun addLocalMessage(message: Message) {
        // The shared companion list is the source of truth here: the message is appended there
        // first, and both flows are then set to a fresh snapshot of it.
        addGuestMessage(message)
        val guestList = getGuestMessages()
        _guestMessages.value = guestList
        _messages.value = guestList
        Log.d("TFSR_DEBUG", "📩 addLocalMessage: добавлено сообщение, всего=${guestList.size}")
    }

    /**
     * A new list is built and assigned, rather than the current one being mutated, so the
     * StateFlow sees a different value and emits it.
     */
    fun addMessageOptimistic(message: Message) {
        val currentList = _messages.value.toMutableList()
        currentList.add(message)
        _messages.value = currentList
        _unreadCount.value = 0
        Log.d("TFSR_DEBUG", "📩 addMessageOptimistic: сообщение добавлено в UI, id=${message.id}")
    }

    fun clearSendResult() {
        _sendResult.value = null
    }

    fun markMessageAsRead(messageId: Int) {
        viewModelScope.launch {
            try {
                // The single-message endpoint takes a map body with the key "message_id"; a
                // successful response triggers a full reload, which recomputes the unread count
                // from the server.
                val response = apiService.markMessageAsRead(mapOf("message_id" to messageId))
                if (response.success) {
                    Log.d("TFSR_DEBUG", "📩 markMessageAsRead: $messageId")
                    loadMessages()
                }
            } catch (e: Exception) {
                Log.e("TFSR_DEBUG", "❌ markMessageAsRead failed: ${e.message}")
            }
        }
    }

    fun markMessagesAsRead(messageIds: List<Int>) {
        // An empty list returns at once, so no request is made and no reload happens.
        if (messageIds.isEmpty()) return
        viewModelScope.launch {
            try {
                val response = apiService.markMessagesAsRead(BulkReadRequest(messageIds))
                // updated_count is only logged; whether to reload depends on response.success
                // alone.
                Log.d("TFSR_DEBUG", "📩 markMessagesAsRead: ${messageIds.size} messages, updated=${response.updated_count}")
                if (response.success) {
                    loadMessages()
                }
            } catch (e: Exception) {
                Log.e("TFSR_DEBUG", "❌ markMessagesAsRead failed: ${e.message}")
            }
        }
    }

    /**
     * Updates read state only in memory, with no request. Ids that are not in the current list are
     * skipped, and the unread count is recomputed from the edited list rather than decremented.
     */
    fun markMessagesAsReadLocal(messageIds: List<Int>) {
        if (messageIds.isEmpty()) return
        val currentList = _messages.value.toMutableList()
        for (id in messageIds) {
            val index = currentList.indexOfFirst { it.id == id }
            if (index != -1) {
                val old = currentList[index]
                currentList[index] = old.copy(isUnread = false)
            }
        }
        _messages.value = currentList
        // Counted as loadMessages counts: distinct vendor/product chats with unread messages.
        val newUnreadCount = currentList
            .filter { it.isUnread }
            .filter { it.vendorId > 0 && it.productId > 0 }
            .map { "${it.vendorId}_${it.productId}" }
            .distinct()
            .count()
        _unreadCount.value = newUnreadCount
        Log.d("TFSR_DEBUG", "📩 markMessagesAsReadLocal: обновлено ${messageIds.size} сообщений, unreadCount=$newUnreadCount")
    }

    /**
     * Sends the same bulk request as markMessagesAsRead but never reloads, so the list and unread
     * count set by markMessagesAsReadLocal are not overwritten by a refresh. Failures are only
     * logged.
     */
    fun syncMessagesAsRead(messageIds: List<Int>) {
        if (messageIds.isEmpty()) return
        viewModelScope.launch {
            try {
                val response = apiService.markMessagesAsRead(BulkReadRequest(messageIds))
                Log.d("TFSR_DEBUG", "📩 syncMessagesAsRead: ${messageIds.size} messages, updated=${response.updated_count}")
                // НЕ вызываем loadMessages()
            } catch (e: Exception) {
                Log.e("TFSR_DEBUG", "❌ syncMessagesAsRead failed: ${e.message}")
            }
        }
    }

    // ==================== ЗАГРУЗКА ФАЙЛОВ ====================

    /**
     * Загрузить файл на сервер
     * @param file Файл для загрузки
     * @param type Тип файла
     * @param userId ID пользователя (передаётся, только если больше 0)
     * @return URL загруженного файла или null в случае ошибки
     */
    suspend fun uploadFile(file: File, type: String, userId: Int = 0): String? {
        return try {
            Log.d("TFSR_DEBUG", "📤 Загрузка файла: ${file.name}, тип: $type, размер: ${file.length() / 1024} KB")

            // The file is sent as a generic binary part named "file", whatever its real type.
            val requestFile = RequestBody.create("application/octet-stream; charset=utf-8".toMediaType(), file)
            val body = MultipartBody.Part.createFormData("file", file.name, requestFile)

            //  Создаём отдельный Retrofit с увеличенным таймаутом для аплоада
            val tokenManager = AppModule.provideTokenManager()

            // A fresh OkHttp client and Retrofit instance are built on each call so uploads get
            // 60-second timeouts; AuthInterceptor is added so these requests also carry the token
            // from the TokenManager.
            val uploadClient = OkHttpClient.Builder()
                .addInterceptor(AuthInterceptor(tokenManager))  // ✅ Передаём tokenManager
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build()

            val uploadRetrofit = Retrofit.Builder()
                .baseUrl(ApiClient.baseUrl)
                .client(uploadClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build()

            // ✅ Используем TfsrApiService для загрузки файлов
            val uploadApi = uploadRetrofit.create(TfsrApiService::class.java)

            // ✅ Передаём user_id только если он > 0, иначе null
            val userIdRequest = if (userId > 0) userId else null
            val response = uploadApi.uploadFile(body, type, userIdRequest)

            // Извлекаем URL из ответа (поддерживаем оба формата)
            val fileUrl = response.url ?: response.document?.file_url

            if (fileUrl != null && fileUrl.isNotEmpty()) {
                Log.d("TFSR_DEBUG", "✅ Файл загружен: $fileUrl")
                fileUrl
            } else if (response.message != null && response.message.contains("成功")) {
                Log.d("TFSR_DEBUG", "⚠️ Файл загружен, но URL не найден в ответе. Сообщение: ${response.message}")

                // Пытаемся извлечь URL из сообщения
                val extractedUrl = extractUrlFromMessage(response.message)
                if (extractedUrl != null) {
                    Log.d("TFSR_DEBUG", "✅ URL извлечен из сообщения: $extractedUrl")
                    extractedUrl
                } else {
                    Log.e("TFSR_DEBUG", "❌ Файл загружен, но URL не получен")
                    // Upload reported success without a URL: a local path would mean nothing to
                    // the recipient, so the caller gets null, as for a failed upload.
                    null
                }
            } else {
                Log.e("TFSR_DEBUG", "❌ Ошибка загрузки: ${response.message}")
                null
            }
        } catch (e: Exception) {
            Log.e("TFSR_DEBUG", "❌ Исключение при загрузке: ${e.message}")
            null
        }
    }

    private fun extractUrlFromMessage(message: String?): String? {
        if (message == null) return null
        // Ищем URL в формате https://...
        val regex = Regex("""(https?://[^\s]+)""")
        val match = regex.find(message)
        return match?.groupValues?.get(1)
    }

    /**
     * Отправить сообщение с вложениями
     * @param userId ID отправителя
     * @param vendorId ID получателя
     * @param productId ID товара
     * @param subject Тема
     * @param message Текст сообщения
     * @param attachmentUrls Список URL прикреплённых файлов
     * @param onSuccess Коллбэк успеха (возвращает ID сообщения)
     * @param onError Коллбэк ошибки
     */
    fun sendMessageWithAttachments(
        userId: Int,
        vendorId: Int,
        productId: Int,
        subject: String,
        message: String,
        attachmentUrls: List<String>,
        onSuccess: (Int) -> Unit = {},
        onError: (String) -> Unit = {}
    ) {
        Log.d("TFSR_DEBUG", "📩 sendMessageWithAttachments: userId=$userId, attachments=${attachmentUrls.size}")

        viewModelScope.launch {
            _isLoading.value = true
            try {
                // For guests the message is sent without attachments; any URLs passed in are only
                // mentioned in the log and then dropped.
                if (userId == 0) {
                    val request = SendMessageRequest(
                        user_id = 0,
                        vendor_id = vendorId,
                        product_id = productId,
                        subject = subject,
                        message = message,
                        guest_email = "guest@marketplace.example",
                        guest_name = "Гость"
                    )
                    val response = apiService.sendMessage(request)
                    if (response.success) {
                        if (attachmentUrls.isNotEmpty()) {
                            Log.d("TFSR_DEBUG", "📎 Вложения для гостя не поддерживаются, пропускаем")
                        }
                        // onSuccess runs before the reload is launched, so the callback sees the
                        // list as it was before the refresh. For a guest, loadMessages then
                        // empties the lists.
                        onSuccess(response.message_id ?: -1)
                        loadMessages()
                    } else {
                        onError(response.message ?: "Ошибка отправки")
                    }
                } else {
                    val request = SendMessageRequest(
                        user_id = userId,
                        vendor_id = vendorId,
                        product_id = productId,
                        subject = subject,
                        message = message,
                        attachments = if (attachmentUrls.isNotEmpty()) attachmentUrls else null
                    )
                    val response = apiService.sendMessage(request)
                    if (response.success) {
                        val newMessageId = response.message_id ?: -1
                        Log.d("TFSR_DEBUG", "📩 Сообщение с вложениями отправлено: $newMessageId")
                        onSuccess(newMessageId)
                        loadMessages()
                    } else {
                        Log.e("TFSR_DEBUG", "❌ Ошибка отправки: ${response.message}")
                        onError(response.message ?: "Ошибка отправки")
                    }
                }
            } catch (e: Exception) {
                Log.e("TFSR_DEBUG", "❌ Исключение при отправке: ${e.message}")
                // The loading flag is reset after this catch, just as it is on success.
                onError(e.message ?: "Ошибка отправки сообщения")
            }
            _isLoading.value = false
        }
    }

    /**
     * Отправить сообщение с файлами (полный процесс: загрузка + отправка)
     * @param userId ID отправителя
     * @param vendorId ID получателя
     * @param productId ID товара
     * @param subject Тема
     * @param message Текст сообщения
     * @param files Список файлов для прикрепления
     * @param onSuccess Коллбэк успеха
     * @param onError Коллбэк ошибки
     */
    fun sendMessageWithFiles(
        userId: Int,
        vendorId: Int,
        productId: Int,
        subject: String,
        message: String,
        files: List<File>,
        onSuccess: (Int) -> Unit = {},
        onError: (String) -> Unit = {}
    ) {
        // No loading flag is set while files upload; it is set only once
        // sendMessageWithAttachments starts.
        viewModelScope.launch {
            // 1. Загружаем файлы и получаем их URL
            val attachmentUrls = mutableListOf<String>()
            // Files are uploaded one at a time, in order. The first failed upload reports the
            // file's name through onError and stops, so no message is sent, and files already
            // uploaded are not removed. With an empty files list the loop is skipped and the
            // message is sent with no attachments.
            for (file in files) {
                val url = uploadFile(file, "message", userId)
                if (url != null) {
                    attachmentUrls.add(url)
                } else {
                    onError("Ошибка загрузки файла: ${file.name}")
                    return@launch
                }
            }
            // 2. Отправляем сообщение с полученными URL
            sendMessageWithAttachments(
                userId = userId,
                vendorId = vendorId,
                productId = productId,
                subject = subject,
                message = message,
                attachmentUrls = attachmentUrls,
                onSuccess = onSuccess,
                onError = onError
            )
        }
    }

}
