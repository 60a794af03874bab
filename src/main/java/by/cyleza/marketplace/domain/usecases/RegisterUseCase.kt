package by.cyleza.marketplace.domain.usecases

import by.cyleza.marketplace.data.api.TfsrApiService
import by.cyleza.marketplace.data.models.RegisterRequest
import by.cyleza.marketplace.data.models.User
import by.cyleza.marketplace.utils.TokenManager
import com.google.gson.Gson
import java.io.IOException
import retrofit2.HttpException

/**
 * Registers a user through the API and, on success, logs in with the same e-mail and password
 * and stores the user and the server's token locally.
 */
class RegisterUseCase(
    private val apiService: TfsrApiService,
    private val tokenManager: TokenManager
) {
    
    suspend operator fun invoke(request: RegisterRequest): Result<User> {
        return try {
            // Only the field set for the request's country is filled, and every other country's
            // fields are sent as null. A country other than RU, BY or CN sends no company fields
            // and no terms flag.
            val response = apiService.registerUser(
                userType = request.userType,
                email = request.email,
                country = request.country,
                password = request.password,
                // Россия
                companyName = if (request.country == "RU") request.companyName else null,
                inn = if (request.country == "RU") request.inn else null,
                kpp = if (request.country == "RU") request.kpp else null,
                legalAddress = if (request.country == "RU") request.legalAddress else null,
                bankDetails = if (request.country == "RU") request.bankDetails else null,
                contactPerson = if (request.country == "RU") request.contactPerson else null,
                phone = if (request.country == "RU") request.phone else null,
                agreeTerms = if (request.country == "RU") "1" else null,
                // Беларусь
                byCompanyName = if (request.country == "BY") request.companyName else null,
                unp = if (request.country == "BY") request.inn else null,
                byLegalAddress = if (request.country == "BY") request.legalAddress else null,
                byBankDetails = if (request.country == "BY") request.bankDetails else null,
                byContactPerson = if (request.country == "BY") request.contactPerson else null,
                byPhone = if (request.country == "BY") request.phone else null,
                byAgreeTerms = if (request.country == "BY") "1" else null,
                byPassword = if (request.country == "BY") request.password else null,
                // Китай
                cnCompanyName = if (request.country == "CN") request.companyName else null,
                businessLicense = if (request.country == "CN") request.inn else null,
                cnLegalAddress = if (request.country == "CN") request.legalAddress else null,
                cnBankDetails = if (request.country == "CN") request.bankDetails else null,
                cnContactPerson = if (request.country == "CN") request.contactPerson else null,
                cnPhone = if (request.country == "CN") request.phone else null,
                wechat = if (request.country == "CN") request.wechat else null,
                cnAgreeTerms = if (request.country == "CN") "1" else null,
                cnPassword = if (request.country == "CN") request.password else null
            )
            
            // The user is built from the request; its id comes from the login below, and its
            // username is the email part before the first "@", or the whole email if it has none.
            if (response.success) {
                // Ответ регистрации не несёт ни токена, ни id: их даёт вход с теми же данными
                val login = apiService.loginAjax(email = request.email, password = request.password)
                val token = login.data?.token
                if (!login.success || token.isNullOrEmpty()) {
                    return Result.failure(Exception(login.message ?: "Токен не получен"))
                }
                // Создаем пользователя из запроса регистрации
                val user = User(
                    id = login.data?.user?.id ?: 0,
                    username = request.email.split("@").first(),
                    email = request.email,
                    phone = request.phone,
                    userType = request.userType,
                    companyName = request.companyName,
                    country = request.country
                )
                
                // Сохраняем пользователя
                val userJson = Gson().toJson(user)
                // Saves the user, then the server's token from that login, so the user counts as
                // signed in.
                tokenManager.saveUserData(userJson)
                
                // Автоматически авторизуем после регистрации
                tokenManager.saveToken(token)
                
                Result.success(user)
            } else {
                // Falls back to a generic message when the server sends none.
                Result.failure(Exception(response.message ?: "Ошибка регистрации"))
            }
        } catch (e: IOException) {
            // The narrower catches must stay ahead of the Exception catch to keep their own
            // message prefixes.
            Result.failure(Exception("Ошибка сети: ${e.message}"))
        } catch (e: HttpException) {
            Result.failure(Exception("Ошибка сервера: ${e.message()}"))
        } catch (e: Exception) {
            Result.failure(Exception("Неизвестная ошибка: ${e.message}"))
        }
    }
}
