/*
 * Keeps an in-memory list of messages that is mirrored into the local database. Init loads the
 * saved rows once and blocks the caller while it does so. Each later change updates the list at
 * once, then repeats the same change in the database on a background IO coroutine. Readers get a
 * snapshot copy of the list. Calls made before init change only the list, because the database is
 * still null.
 */
package by.cyleza.marketplace.utils

import android.content.Context
import android.util.Log
import by.cyleza.marketplace.data.local.AppDatabase
import by.cyleza.marketplace.data.local.MessageEntity
import by.cyleza.marketplace.data.models.Message
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

object GuestMessageStore {
    private val _messages = ArrayList<Message>()
    /**
     * Null until init runs, and every database call uses safe calls, so changes made before then
     * touch only memory.
     */
    private var database: AppDatabase? = null
    /**
     * Lets only the first init load anything; later calls, even with another Context, do nothing.
     */
    private var isInitialized = false

    fun init(context: Context) {
        if (!isInitialized) {
            database = AppDatabase.getInstance(context)
            isInitialized = true
            // Загружаем данные из БД при инициализации
            runBlocking {
                val savedMessages = database?.messageDao()?.getMessagesSync()
                if (savedMessages != null) {
                    // Replaces any messages added before init instead of appending to them.
                    _messages.clear()
                    _messages.addAll(savedMessages.map { it.toMessage() })
                    Log.d("TFSR_DEBUG", "📩 GuestMessageStore: загружено ${_messages.size} сообщений из БД")
                }
            }
        }
    }

    /**
     * Returns a copy, so callers can't change the store and later changes don't reach the returned
     * list.
     */
    fun getMessages(): List<Message> = _messages.toList()

    fun addMessage(message: Message) {
        _messages.add(message)
        // The insert runs after the list has already changed, and a failure is only logged, so
        // memory keeps a message the database may lack.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                database?.messageDao()?.insertMessage(MessageEntity.fromMessage(message))
                Log.d("TFSR_DEBUG", "📩 GuestMessageStore: сообщение сохранено в БД, всего=${_messages.size}")
            } catch (e: Exception) {
                Log.e("TFSR_DEBUG", "❌ GuestMessageStore: ошибка сохранения в БД: ${e.message}")
            }
        }
    }

    fun markMessageAsRead(messageId: Int) {
        // Gives -1 when no message has this id; only the first match is updated.
        val index = _messages.indexOfFirst { it.id == messageId }
        if (index != -1) {
            _messages[index] = _messages[index].copy(isRead = true)
            Log.d("TFSR_DEBUG", "📩 GuestMessageStore: сообщение $messageId отмечено как прочитанное (память)")
        }
        
        // Runs even when the id was not found in memory, so a row that exists only in the database
        // is still marked.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                database?.messageDao()?.markAsRead(messageId)
                Log.d("TFSR_DEBUG", "📩 GuestMessageStore: сообщение $messageId отмечено как прочитанное (БД)")
            } catch (e: Exception) {
                Log.e("TFSR_DEBUG", "❌ GuestMessageStore: ошибка обновления БД: ${e.message}")
            }
        }
    }

    fun clearMessages() {
        _messages.clear()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                database?.messageDao()?.deleteAllMessages()
                Log.d("TFSR_DEBUG", "📩 GuestMessageStore: все сообщения удалены из БД")
            } catch (e: Exception) {
                Log.e("TFSR_DEBUG", "❌ GuestMessageStore: ошибка удаления из БД: ${e.message}")
            }
        }
    }
}
