/*
 * Stores the login token, a logged-in flag and raw user JSON in private shared preferences. The
 * token and flag are also mirrored in state flows, which are seeded from preferences at
 * construction. saveToken sets both of them and clearToken resets all three. The plain getters
 * read preferences directly, not the flows. getUserId parses the stored JSON and falls back to 0.
 */
package by.cyleza.marketplace.utils

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import by.cyleza.marketplace.data.models.User
import com.google.gson.Gson
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class TokenManager(context: Context) {
    private val sharedPreferences: SharedPreferences = context.getSharedPreferences("tfsr_prefs", Context.MODE_PRIVATE)

    // Сразу читаем токен при инициализации
    private val _token = MutableStateFlow(sharedPreferences.getString("jwt_token", null))
    /**
     * Read-only view, so only saveToken and clearToken change it.
     */
    val token: StateFlow<String?> = _token

    // Состояние входа
    private val _userLoggedIn = MutableStateFlow(sharedPreferences.getBoolean("user_logged_in", false))
    val userLoggedIn: StateFlow<Boolean> = _userLoggedIn

    fun saveToken(token: String) {
        // Preferences are updated before the flow, so a collector reacting to the new value and
        // calling getToken reads the same token.
        sharedPreferences.edit().putString("jwt_token", token).apply()
        _token.value = token

        // При сохранении токена автоматически ставим флаг входа
        sharedPreferences.edit().putBoolean("user_logged_in", true).apply()
        _userLoggedIn.value = true
    }

    /**
     * Leaves both flows untouched; the JSON is kept as given and read back only by getUserData and
     * getUserId.
     */
    fun saveUserData(userJson: String) {
        sharedPreferences.edit().putString("user_data", userJson).apply()
    }

    fun getUserData(): String? {
        return sharedPreferences.getString("user_data", null)
    }

    fun clearToken() {
        // Each key goes through its own edit and apply, and the flows are reset only after all
        // three.
        sharedPreferences.edit().remove("jwt_token").apply()
        sharedPreferences.edit().putBoolean("user_logged_in", false).apply()
        sharedPreferences.edit().remove("user_data").apply()
        _token.value = null
        _userLoggedIn.value = false
    }

    // Всегда возвращаем актуальный токен из SharedPreferences
    @JvmName("getSavedToken")
    fun getToken(): String? {
        return sharedPreferences.getString("jwt_token", null)
    }

    fun isLoggedIn(): Boolean {
        return sharedPreferences.getBoolean("user_logged_in", false)
    }

    // Парсинг JSON для получения id
    fun getUserId(): Int {
        val userJson = getUserData()
        // A missing or empty JSON gives 0, just like a parse failure, so callers see the same
        // value for both.
        if (userJson.isNullOrEmpty()) {
            Log.d("TFSR_DEBUG", "📩 getUserId: userJson is null or empty")
            return 0
        }

        return try {
            Log.d("TFSR_DEBUG", "📩 getUserId: parsing JSON: $userJson")
            val user = Gson().fromJson(userJson, User::class.java)
            val id = user.id
            Log.d("TFSR_DEBUG", "📩 getUserId: parsed id=$id")
            id
        } catch (e: Exception) {
            Log.e("TFSR_DEBUG", "❌ Ошибка парсинга user_id: ${e.message}")
            0
        }
    }
}
