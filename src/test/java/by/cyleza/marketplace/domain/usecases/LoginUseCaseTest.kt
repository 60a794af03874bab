/*
 * Checks that LoginUseCase fails and stores no session when the server refuses the login or sends
 * no token, with a proxy standing in for the API.
 */
package by.cyleza.marketplace.domain.usecases

import androidx.test.core.app.ApplicationProvider
import by.cyleza.marketplace.data.api.TfsrApiService
import by.cyleza.marketplace.data.models.LoginResponse
import by.cyleza.marketplace.data.models.User
import by.cyleza.marketplace.utils.TokenManager
import java.lang.reflect.Proxy
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginUseCaseTest {
    private val tokenManager = TokenManager(ApplicationProvider.getApplicationContext())

    // A server that answers every login with the given response
    private fun loginWith(response: LoginResponse): Result<User> {
        // The handler ignores the method and its arguments, so every TfsrApiService call returns
        // the given response; a suspend call gets it as its immediate result, without suspending.
        val api = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(TfsrApiService::class.java)) { _, _, _ -> response }
        // The use case is invoked as a function with an e-mail and a password.
        return runBlocking { LoginUseCase(api as TfsrApiService, tokenManager)("buyer@example.com", "x") }
    }

    @Test
    fun serverRefusalFailsWithItsMessageAndSavesNothing() {
        val result = loginWith(LoginResponse(success = false, message = "Неверный e-mail или пароль"))
        assertEquals("Неверный e-mail или пароль", result.exceptionOrNull()?.message)
        assertFalse(tokenManager.isLoggedIn())
    }

    @Test
    fun successWithoutTokenFailsAndSavesNothing() {
        // success alone is not enough: a null token fails with its own message and leaves neither
        // a token nor user data behind.
        val result = loginWith(LoginResponse(success = true, data = LoginResponse.Data(token = null, user = User(id = 1))))
        assertEquals("Токен не получен", result.exceptionOrNull()?.message)
        assertFalse(tokenManager.isLoggedIn())
        assertEquals(null, tokenManager.getUserData())
    }
}
