package by.cyleza.marketplace.data.api

import by.cyleza.marketplace.BuildConfig
import by.cyleza.marketplace.utils.AuthInterceptor
import by.cyleza.marketplace.utils.TokenManager

import java.util.concurrent.TimeUnit

import okhttp3.Credentials
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {

    // Адрес сервера для всех Retrofit-клиентов; тесты и запуск подставляют свой через -Dshop.url
    var baseUrl: String = System.getProperty("shop.url") ?: "https://shop.example/"
    
    // Тела запросов и ответов (пароли, токены, личные данные) пишутся в лог только в отладочной сборке
    private val loggingInterceptor = HttpLoggingInterceptor().apply {
        level = if (BuildConfig.DEBUG) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
    }
    
    private fun getOkHttpClient(tokenManager: TokenManager? = null): OkHttpClient {
        // Logging runs first, so logged requests lack the consumer_key and consumer_secret
        // credentials added below.
        val builder = OkHttpClient.Builder()
            .addInterceptor(loggingInterceptor)
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
        // Без токена (гость) запрос уходит как есть
        tokenManager?.let { builder.addInterceptor(AuthInterceptor(it)) }
        
        // Ключи API добавляются ко всем запросам, кроме путей /tfsr/v1/
        builder.addInterceptor(object : Interceptor {
            override fun intercept(chain: Interceptor.Chain): Response {
                val originalRequest = chain.request()
                val originalUrl = originalRequest.url
                
                val requestBuilder = originalRequest.newBuilder()
                // Matches the segment anywhere in the encoded path, not only as a prefix.
                if (!originalUrl.encodedPath.contains("/tfsr/v1/")) {
                    // Ключи идут в заголовке Basic-авторизации WooCommerce, а не в адресе запроса
                    requestBuilder.header("Authorization", Credentials.basic("YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET"))
                }
                
                return chain.proceed(requestBuilder.build())
            }
        })
        
        return builder.build()
    }
    
    /**
     * Retrofit requires the base URL to end with '/'; endpoint paths resolve against it.
     */
    fun createApiService(tokenManager: TokenManager? = null): ApiService {
        val retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(getOkHttpClient(tokenManager))
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        return retrofit.create(ApiService::class.java)
    }

    /**
     * Each service gets its own OkHttpClient, connection pool included.
     */
    fun createPageApiService(tokenManager: TokenManager? = null): PageApiService {
        val retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(getOkHttpClient(tokenManager))
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        return retrofit.create(PageApiService::class.java)
    }
}
