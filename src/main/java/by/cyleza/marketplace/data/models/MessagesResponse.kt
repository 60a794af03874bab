/*
 * Messages reply carrying a success flag, the message list, and optional text in message.
 */
package by.cyleza.marketplace.data.models

import com.google.gson.annotations.SerializedName

data class MessagesResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("messages") val messages: List<Message> = emptyList(),
    @SerializedName("message") val message: String? = null
)
