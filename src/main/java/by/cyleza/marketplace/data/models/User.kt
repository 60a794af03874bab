package by.cyleza.marketplace.data.models

import com.google.gson.annotations.SerializedName

// Пользователь: приходит в ответе входа (data.user) и хранится в TokenManager как JSON
data class User(
    @SerializedName("id") val id: Int,
    @SerializedName("username") val username: String? = null,
    @SerializedName("email") val email: String? = null,
    @SerializedName("first_name") val firstName: String? = null,
    @SerializedName("last_name") val lastName: String? = null,
    @SerializedName("phone") val phone: String? = null,
    @SerializedName("user_type") val userType: String? = null,
    @SerializedName("company_name") val companyName: String? = null,
    @SerializedName("country") val country: String? = null,
    @SerializedName("vendor_status") val vendorStatus: String? = null,
    @SerializedName("tariff") val tariff: String? = null,
    @SerializedName("tariff_status") val tariffStatus: String? = null,
    @SerializedName("tariff_expiry") val tariffExpiry: String? = null
)
