package by.cyleza.marketplace.data.models

import com.google.gson.annotations.SerializedName

/**
 * Сообщение переписки с продавцом о товаре
 */
data class Message(
    @SerializedName("id") val id: Int,
    @SerializedName("from_user") val from_user: String,
    @SerializedName("subject") val subject: String,
    @SerializedName("message") val message: String,
    @SerializedName("date") val date: String,
    @SerializedName("is_own") val isOwn: Boolean = false,
    @SerializedName("is_unread") val isUnread: Boolean = false,
    @SerializedName("vendor_id") val vendorId: Int = 0,
    @SerializedName("product_id") val productId: Int = 0,
    @SerializedName("is_read") val isRead: Boolean = false
)
