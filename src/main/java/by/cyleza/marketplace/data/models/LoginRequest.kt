package by.cyleza.marketplace.data.models

import com.google.gson.annotations.SerializedName

// Тело JSON-входа tfsr/v1/auth
data class LoginRequest(
    @SerializedName("email") val email: String,
    @SerializedName("password") val password: String
)
