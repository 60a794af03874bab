/*
 * Room DAO for stored guest messages: a one-shot full read, an upsert by id, read-marking and a
 * wipe; none of these queries is observable.
 */
package by.cyleza.marketplace.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface MessageDao {
    @Query("SELECT * FROM messages")
    suspend fun getMessagesSync(): List<MessageEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertMessage(message: MessageEntity)

    /**
     * Sets both flags in one statement so they can never disagree.
     */
    @Query("UPDATE messages SET isRead = 1, isUnread = 0 WHERE id = :messageId")
    suspend fun markAsRead(messageId: Int)

    @Query("DELETE FROM messages")
    suspend fun deleteAllMessages()
}
