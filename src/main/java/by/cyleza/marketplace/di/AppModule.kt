/*
 * Hand-written service locator that wires network clients, the database, repositories, use cases
 * and one view model from a stored application context. init must run first, since context is
 * lateinit. Most providers build new objects on every call instead of caching them, so each use
 * case gets its own repository, TokenManager and HTTP client. Retrofit services come in two kinds:
 * those from ApiClient, which receive a TokenManager, and those built here on the shared base URL
 * with the plain OkHttp client, where only the messages service adds an AuthInterceptor.
 */
package by.cyleza.marketplace.di

import android.content.Context

import by.cyleza.marketplace.data.api.ApiClient
import by.cyleza.marketplace.data.api.ApiService
import by.cyleza.marketplace.data.api.PageApiService
import by.cyleza.marketplace.data.api.TfsrApiService
import by.cyleza.marketplace.data.api.VendorApiService
import by.cyleza.marketplace.data.local.AppDatabase
import by.cyleza.marketplace.data.repository.OrderRepository
import by.cyleza.marketplace.data.repository.ProductRepository
import by.cyleza.marketplace.data.repository.VendorRepository
import by.cyleza.marketplace.domain.usecases.CartUseCase
import by.cyleza.marketplace.domain.usecases.CreateOrderUseCase
import by.cyleza.marketplace.domain.usecases.FavoriteUseCase
import by.cyleza.marketplace.domain.usecases.GetProductByIdUseCase
import by.cyleza.marketplace.domain.usecases.GetProductsUseCase
import by.cyleza.marketplace.domain.usecases.LoginUseCase
import by.cyleza.marketplace.domain.usecases.LogoutUseCase
import by.cyleza.marketplace.domain.usecases.RegisterUseCase
import by.cyleza.marketplace.domain.usecases.SearchProductsUseCase
import by.cyleza.marketplace.presentation.viewmodels.MessagesApiService
import by.cyleza.marketplace.presentation.viewmodels.VendorShopViewModel
import by.cyleza.marketplace.utils.AuthInterceptor
import by.cyleza.marketplace.utils.TokenManager

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object AppModule {

    /**
     * Reading this before init throws UninitializedPropertyAccessException, which breaks every
     * provider that reaches a TokenManager or the database.
     */
    private lateinit var context: Context

    fun init(applicationContext: Context) {
        context = applicationContext
    }

    /**
     * A new TokenManager is made per call, so every repository, use case and interceptor below
     * holds its own instance built from the same context.
     */
    fun provideTokenManager(): TokenManager {
        return TokenManager(context)
    }

    fun provideApiService(): ApiService {
        return ApiClient.createApiService(provideTokenManager())
    }

    fun providePageApiService(): PageApiService {
        return ApiClient.createPageApiService(provideTokenManager())
    }

    fun provideAppDatabase(): AppDatabase {
        return AppDatabase.getInstance(context)
    }

    /**
     * Each call creates a separate ProductRepository pairing the ApiClient service with the
     * database, so the product, search, favorite and cart use cases do not share one repository
     * object.
     */
    fun provideProductRepository(): ProductRepository {
        android.util.Log.d("TFSR_DEBUG", "🔧 provideProductRepository() вызван")
        return ProductRepository(provideApiService(), provideAppDatabase())
    }

    fun provideGetProductsUseCase(): GetProductsUseCase {
        android.util.Log.d("TFSR_DEBUG", "🔧 provideGetProductsUseCase() вызван")
        return GetProductsUseCase(provideProductRepository())
    }

    fun provideGetProductByIdUseCase(): GetProductByIdUseCase {
        return GetProductByIdUseCase(provideProductRepository())
    }

    fun provideSearchProductsUseCase(): SearchProductsUseCase {
        return SearchProductsUseCase(provideProductRepository())
    }

    fun provideFavoriteUseCase(): FavoriteUseCase {
        return FavoriteUseCase(provideProductRepository())
    }

    fun provideCartUseCase(): CartUseCase {
        return CartUseCase(provideProductRepository())
    }

    fun provideLogoutUseCase(): LogoutUseCase {
        return LogoutUseCase(provideTokenManager())
    }

    /**
     * This uses the plain client without AuthInterceptor, and the login and register use cases
     * call it.
     */
    fun provideTfsrApiService(): TfsrApiService {
        return Retrofit.Builder()
            .baseUrl(ApiClient.baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .client(provideOkHttpClient())
            .build()
            .create(TfsrApiService::class.java)
    }

    // Сообщения идут с токеном пользователя (X-Auth-Token)
    fun provideMessagesApiService(): MessagesApiService {
        // newBuilder keeps the logging interceptor and 30-second timeouts and appends
        // AuthInterceptor after them, so it runs later in the interceptor chain than the logger.
        return Retrofit.Builder()
            .baseUrl(ApiClient.baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .client(provideOkHttpClient().newBuilder().addInterceptor(AuthInterceptor(provideTokenManager())).build())
            .build()
            .create(MessagesApiService::class.java)
    }

    fun provideRegisterUseCase(): RegisterUseCase {
        return RegisterUseCase(provideTfsrApiService(), provideTokenManager())
    }


    /**
     * Every call builds a separate client with connect, read and write timeouts of 30 seconds
     * each.
     */
    fun provideOkHttpClient(): OkHttpClient {
        return OkHttpClient.Builder()
            // Request and response lines only, so credentials and tokens stay out of the log
            .addInterceptor(HttpLoggingInterceptor().apply {
                level = HttpLoggingInterceptor.Level.BASIC
            })
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()
    }


    /**
     * Vendor calls carry no AuthInterceptor; VendorRepository receives a TokenManager of its own
     * alongside this service.
     */
    fun provideVendorApiService(): VendorApiService {
        return Retrofit.Builder()
            .baseUrl(ApiClient.baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .client(provideOkHttpClient())
            .build()
            .create(VendorApiService::class.java)
    }

    fun provideVendorRepository(): VendorRepository {
        return VendorRepository(provideVendorApiService(), provideTokenManager())
    }


    /**
     * OrderRepository uses the ApiClient-built service, which is given a TokenManager when it is
     * created.
     */
    fun provideOrderRepository(): OrderRepository {
        return OrderRepository(provideApiService())
    }


    fun provideCreateOrderUseCase(): CreateOrderUseCase {
        return CreateOrderUseCase(provideOrderRepository())
    }

    fun provideLoginUseCase(): LoginUseCase {
        return LoginUseCase(provideTfsrApiService(), provideTokenManager())
    }

    /**
     * The view model is constructed directly here with only a GetProductsUseCase, which brings its
     * own fresh ProductRepository, API service and database handle.
     */
    fun provideVendorShopViewModel(): VendorShopViewModel {
        return VendorShopViewModel(
            getProductsUseCase = provideGetProductsUseCase()
        )
    }

}
