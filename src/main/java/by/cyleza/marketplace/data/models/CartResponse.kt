package by.cyleza.marketplace.data.models

import com.google.gson.annotations.SerializedName

// Запросы и ответы API
data class CartResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("items") val items: List<ServerCartItem> = emptyList(),
    @SerializedName("total") val total: String? = null,
    @SerializedName("count") val count: Int = 0
)
