/*
 * Process-wide setup that runs before any activity: it stores the application context in a static
 * field, then initialises AppModule and GuestMessageStore with this application.
 */
package by.cyleza.marketplace

import android.app.Application
import android.content.Context

import by.cyleza.marketplace.di.AppModule
import by.cyleza.marketplace.utils.GuestMessageStore

class MarketplaceApplication : Application() {

    companion object {
        lateinit var appContext: Context
    }

    override fun onCreate() {
        super.onCreate()
        appContext = applicationContext
        AppModule.init(this)
        GuestMessageStore.init(this)
    }
}
