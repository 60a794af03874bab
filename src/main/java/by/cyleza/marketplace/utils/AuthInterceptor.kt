package by.cyleza.marketplace.utils

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Добавляет сохранённый токен в заголовок X-Auth-Token, как его ждут эндпоинты tfsr/v1.
 * Без токена запрос уходит без заголовка.
 */
class AuthInterceptor(private val tokenManager: TokenManager) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val token = tokenManager.getToken()
        // A null or empty token both mean no header, so a blank token is never sent.
        val request = if (token.isNullOrEmpty()) {
            chain.request()
        } else {
            // header() replaces any X-Auth-Token the request already carried rather than adding a
            // second one.
            chain.request().newBuilder().header("X-Auth-Token", token).build()
        }
        return chain.proceed(request)
    }
}
