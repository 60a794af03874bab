/*
 * Holds the signed-in state for the profile screen as four state flows: whether a user is logged
 * in, the current user, the outcome of the last login attempt and a loading flag. On creation it
 * restores a user from JSON kept by the token manager. Login runs the login use case in
 * viewModelScope, stores the returned user as JSON and publishes Success or Error. Logout and
 * setRegisteredUser change only the in-memory state, and clearLoginState drops an outcome the
 * screen has already handled.
 */
package by.cyleza.marketplace.presentation.viewmodels

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import by.cyleza.marketplace.data.models.User
import by.cyleza.marketplace.domain.usecases.LoginUseCase
import by.cyleza.marketplace.domain.usecases.LogoutUseCase
import by.cyleza.marketplace.utils.TokenManager
import com.google.gson.Gson
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ProfileViewModel(
    private val loginUseCase: LoginUseCase,
    private val logoutUseCase: LogoutUseCase,
    private val tokenManager: TokenManager
) : ViewModel() {

    private val _isLoggedIn = MutableStateFlow(false)
    val isLoggedIn: StateFlow<Boolean> = _isLoggedIn.asStateFlow()

    private val _user = MutableStateFlow<User?>(null)
    val user: StateFlow<User?> = _user.asStateFlow()

    private val _loginState = MutableStateFlow<BaseState?>(null)
    val loginState: StateFlow<BaseState?> = _loginState.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    init {
        // Restoring needs both a logged-in token manager and stored JSON. If either is missing or
        // parsing throws, the flows keep their defaults of false and null.
        if (tokenManager.isLoggedIn()) {
            val userJson = tokenManager.getUserData()
            if (userJson != null) {
                try {
                    _user.value = Gson().fromJson(userJson, User::class.java)
                    // Set only after the user parses, so a collector that sees true already finds
                    // a user.
                    _isLoggedIn.value = true
                } catch (e: Exception) {
                    // Ошибка парсинга - остаемся не залогиненными
                }
            }
        }
    }

    fun login(username: String, password: String) {
        Log.d("TFSR_VM", "=== login() CALLED ===")
        Log.d("TFSR_VM", "Username: $username")
        Log.d("TFSR_VM", "Password length: ${password.length}")

        viewModelScope.launch {
            _isLoading.value = true
            _loginState.value = BaseState.Loading
            Log.d("TFSR_VM", "Loading state set to true")

            try {
                Log.d("TFSR_VM", "Calling loginUseCase...")
                val result = loginUseCase(username, password)

                Log.d("TFSR_VM", "loginUseCase returned: $result")

                result.onSuccess { user ->
                    Log.d("TFSR_VM", "SUCCESS! User: ${user.username}, type: ${user.userType}")
                    Log.d("TFSR_VM", "User ID: ${user.id}")

                    // ========== СОХРАНЕНИЕ USER DATA ==========
                    try {
                        val userJson = Gson().toJson(user)
                        tokenManager.saveUserData(userJson)
                        Log.d("TFSR_VM", "User data saved to SharedPreferences: $userJson")
                    } catch (e: Exception) {
                        // A failed save is only logged. The login still succeeds in memory, but
                        // this user will not be restored on the next start.
                        Log.e("TFSR_VM", "❌ Ошибка сохранения user data: ${e.message}")
                    }

                    _isLoggedIn.value = true
                    _user.value = user
                    _loginState.value = BaseState.Success(user)
                }

                result.onFailure { error ->
                    Log.d("TFSR_VM", "FAILED! Error: ${error.message}")
                    // Falls back to a fixed message when the failure carries none.
                    _loginState.value = BaseState.Error(error.message ?: "Ошибка входа")
                }

            } catch (e: Exception) {
                // Reached when the use case throws instead of returning a failure. It ends in the
                // same Error state, with its own fallback text.
                Log.d("TFSR_VM", "EXCEPTION! ${e.message}")
                e.printStackTrace()
                _loginState.value = BaseState.Error(e.message ?: "Неизвестная ошибка")
            }

            // Runs after either result branch or a caught exception, so the spinner stops in each
            // of those cases.
            _isLoading.value = false
            Log.d("TFSR_VM", "=== login() FINISHED ===")
        }
    }

    fun logout() {
        logoutUseCase()
        _isLoggedIn.value = false
        _user.value = null
        // Clearing the outcome keeps an earlier Success from reaching a new collector, since a
        // state flow hands its latest value to each one.
        _loginState.value = null
    }

    // RegisterUseCase has already saved the user and a token, so only the screen state changes
    fun setRegisteredUser(user: User) {
        _user.value = user
        _isLoggedIn.value = true
    }

    fun clearLoginState() {
        _loginState.value = null
    }
}
