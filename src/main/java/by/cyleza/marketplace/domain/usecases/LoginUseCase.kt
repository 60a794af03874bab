/*
 * Signs a user in through the login endpoint and turns every outcome into a Result. The response
 * is checked in order: success flag, data, a non-empty token, then user data. The token is saved
 * before the user is checked. A User is built with defaults for missing fields, stored as JSON
 * through TokenManager and returned. Any failed check or caught exception becomes a failure
 * carrying a message.
 */
package by.cyleza.marketplace.domain.usecases

import android.util.Log
import by.cyleza.marketplace.data.api.TfsrApiService
import by.cyleza.marketplace.data.models.User
import by.cyleza.marketplace.utils.TokenManager
import java.io.IOException
import retrofit2.HttpException

class LoginUseCase(
    private val apiService: TfsrApiService,
    private val tokenManager: TokenManager
) {
    suspend operator fun invoke(email: String, password: String): Result<User> {
        return try {
            Log.d("TFSR_LOGIN", "=== START ===")
            Log.d("TFSR_LOGIN", "Email: $email")

            val response = apiService.loginAjax(
                email = email,
                password = password
            )

            Log.d("TFSR_LOGIN", "Response success: ${response.success}")
            Log.d("TFSR_LOGIN", "Response data: ${response.data}")

            if (response.success) {
                val data = response.data
                if (data != null) {
                    val token = data.token
                    // A null token and an empty token both fail here, before anything is written
                    // to TokenManager.
                    if (token.isNullOrEmpty()) {
                        return Result.failure(Exception("Токен не получен"))
                    }

                    // This runs before the user-data check, so a response with a token but no user
                    // returns a failure while the token stays saved.
                    tokenManager.saveToken(token)
                    Log.d("TFSR_LOGIN", "=== TOKEN SAVED ===")

                    val userData = data.user
                    if (userData != null) {
                        Log.d("TFSR_LOGIN", "userData.tariff: ${userData.tariff}")
                        Log.d("TFSR_LOGIN", "userData.tariffStatus: ${userData.tariffStatus}")
                        Log.d("TFSR_LOGIN", "userData.tariffExpiry: ${userData.tariffExpiry}")

                        // Only userType and vendorStatus get defaults: a null userType becomes
                        // "customer" and a null vendorStatus becomes "active". Every other field,
                        // nulls included, is copied as it came.
                        val user = User(
                            id = userData.id,
                            username = userData.username,
                            email = userData.email,
                            firstName = userData.firstName,
                            lastName = userData.lastName,
                            phone = userData.phone,
                            userType = userData.userType ?: "customer",
                            companyName = userData.companyName,
                            country = userData.country,
                            vendorStatus = userData.vendorStatus ?: "active",
                            tariff = userData.tariff,
                            tariffStatus = userData.tariffStatus,
                            tariffExpiry = userData.tariffExpiry
                        )

                        // The User is stored as Gson JSON so TokenManager can give later readers
                        // the signed-in user. The getUserId call below reads from that saved
                        // state.
                        val userJson = com.google.gson.Gson().toJson(user)
                        tokenManager.saveUserData(userJson)

                        Log.d("TFSR_LOGIN", "SUCCESS: ${user.username}, type: ${user.userType}, id: ${user.id}")
                        Log.d("TFSR_LOGIN", "SAVED USER JSON: $userJson")

                        sendFcmToken(user.id)
                        // Values of zero or below skip the log line. Nothing here syncs the cart;
                        // success is returned either way.
                        val userId = tokenManager.getUserId()
                        if (userId > 0) {
                            Log.d("TFSR_LOGIN", "🔄 Требуется синхронизация корзины для user_id=$userId")
                        }

                        Result.success(user)
                    } else {
                        Result.failure(Exception("Данные пользователя не получены"))
                    }
                } else {
                    Result.failure(Exception("Данные не получены"))
                }
            } else {
                Result.failure(Exception(response.message ?: "Ошибка входа"))
            }
        } catch (e: IOException) {
            Log.e("TFSR_LOGIN", "IOException: ${e.message}")
            Result.failure(Exception("Ошибка сети: ${e.message}"))
        } catch (e: HttpException) {
            Log.e("TFSR_LOGIN", "HttpException: ${e.message()}")
            Result.failure(Exception("Ошибка сервера: ${e.message()}"))
        } catch (e: Exception) {
            Log.e("TFSR_LOGIN", "Exception: ${e.message}")
            e.printStackTrace()
            Result.failure(Exception("Неизвестная ошибка: ${e.message}"))
        }
    }

    private fun sendFcmToken(userId: Int) {
        // Push-уведомления — внешний сервис, здесь не воссоздан; заглушка ничего не отправляет
    }
}
