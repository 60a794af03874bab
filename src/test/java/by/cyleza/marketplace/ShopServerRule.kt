package by.cyleza.marketplace

import by.cyleza.marketplace.data.api.ApiClient
import org.junit.rules.ExternalResource
import stubs.ShopServer

/**
 * Starts a fresh stand-in shop server (stubs.ShopServer, not the real shop) on a free 127.0.0.1 port
 * and points the app at it (ApiClient.baseUrl) before the activity starts; stops it afterwards.
 * Use as `@get:Rule(order = 0) val shop = ShopServerRule()`, then `shop.server` to read what it holds.
 */
class ShopServerRule : ExternalResource() {
    /**
     * lateinit: reading server before before() has run throws.
     */
    lateinit var server: ShopServer
        private set

    override fun before() {
        server = ShopServer().start()
        // This must happen before anything builds an API service. That is why the rule runs at
        // order 0, ahead of the activity rule.
        ApiClient.baseUrl = server.url
    }

    override fun after() {
        server.stop()
    }
}
