/*
 * Room row for the messages table that mirrors the Message model field for field. toMessage and
 * fromMessage are exact inverses, so a round trip gives back an equal value.
 */
package by.cyleza.marketplace.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

import by.cyleza.marketplace.data.models.Message

/**
 * Сохранённое сообщение гостя (таблица messages)
 */
@Entity(tableName = "messages")
data class MessageEntity(
    @PrimaryKey val id: Int,
    val from_user: String,
    val subject: String,
    val message: String,
    val date: String,
    val isOwn: Boolean,
    val isUnread: Boolean,
    val vendorId: Int,
    val productId: Int,
    val isRead: Boolean
) {
    /**
     * A field added to Message must also be mapped here and in fromMessage. Otherwise Message's
     * defaulted parameters quietly fall back to their defaults.
     */
    fun toMessage(): Message = Message(
        id = id,
        from_user = from_user,
        subject = subject,
        message = message,
        date = date,
        isOwn = isOwn,
        isUnread = isUnread,
        vendorId = vendorId,
        productId = productId,
        isRead = isRead
    )

    companion object {
        // id becomes the primary key, so saving a message whose id is already stored replaces that
        // row.
        fun fromMessage(message: Message): MessageEntity = MessageEntity(
            id = message.id,
            from_user = message.from_user,
            subject = message.subject,
            message = message.message,
            date = message.date,
            isOwn = message.isOwn,
            isUnread = message.isUnread,
            vendorId = message.vendorId,
            productId = message.productId,
            isRead = message.isRead
        )
    }
}
