package by.cyleza.marketplace.data.models

import com.google.gson.annotations.SerializedName

// Серверные ответы и запросы
data class CartAddRequest(
    @SerializedName("product_id") val productId: Int,
    @SerializedName("quantity") val quantity: Int
)
