/*
 * Checks that a product search puts the shop keys in an Authorization header rather than in the
 * query string, using a local server that records one request.
 */
package by.cyleza.marketplace.data.api

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ApiClientTest {
    @Test
    fun searchSendsTheShopKeysInTheAuthorizationHeaderNotInTheAddress() {
        // a one-request server that notes what the search sent
        var query: String? = null
        var auth: String? = null
        // Port 0 lets the system pick a free loopback port, which is read back below for the base
        // URL.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { ex ->
            query = ex.requestURI.rawQuery
            auth = ex.requestHeaders.getFirst("Authorization")
            // The declared length of 2 matches the two bytes of the empty JSON array written next.
            ex.sendResponseHeaders(200, 2)
            ex.responseBody.use { it.write("[]".toByteArray()) }
        }
        server.start()
        try {
            ApiClient.baseUrl = "http://127.0.0.1:${server.address.port}/"
            runBlocking { ApiClient.createApiService().searchProducts(search = "ку") }
        } finally {
            server.stop(0)
        }
        // Exact match, so any extra key parameter in the address would fail.
        assertEquals("page=1&per_page=20&search=%D0%BA%D1%83&status=publish", query)
        assertTrue(auth!!.startsWith("Basic "))
    }
}
