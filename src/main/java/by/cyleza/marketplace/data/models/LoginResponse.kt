package by.cyleza.marketplace.data.models

import com.google.gson.annotations.SerializedName

// Ответ входа: при success в data приходят токен и пользователь
data class LoginResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("message") val message: String? = null,
    @SerializedName("data") val data: Data? = null
) {
    /**
     * Both fields are nullable, so success alone does not guarantee a token or a user.
     */
    data class Data(
        @SerializedName("token") val token: String? = null,
        @SerializedName("user") val user: User? = null
    )
}
