/*
 * Runs ProductRepository against the test shop server under Robolectric. The tests cover
 * favourites across a catalog refresh, local cart arithmetic, and a server cart replacing the
 * local one. Each test starts its own server through the rule.
 */
package by.cyleza.marketplace.data.repository

import androidx.test.core.app.ApplicationProvider
import by.cyleza.marketplace.ShopServerRule
import by.cyleza.marketplace.di.AppModule
import by.cyleza.marketplace.utils.TokenManager
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProductRepositoryTest {
    @get:Rule val shop = ShopServerRule()

    // Built as the app builds it, after the rule has pointed ApiClient.baseUrl at the stand-in.
    private val repository by lazy { AppModule.provideProductRepository() }

    @Test
    fun favouriteKeepsImagesAndCategoriesAcrossCatalogRefresh() = runBlocking {
        // The fetched product must carry images and categories, so that checking they survive the
        // refresh means something.
        val product = repository.fetchProductsAndCache().getOrThrow().first()
        assertTrue(product.images.isNotEmpty() && product.categories.isNotEmpty())
        repository.toggleFavorite(product.id, true)

        repository.fetchProductsAndCache() // the server sends the page again, without the flag

        // single() also proves the refresh left exactly one favourite.
        val favourite = repository.getFavoriteProducts().first().single()
        assertEquals(product.id, favourite.id)
        assertTrue(favourite.isFavorite)
        assertEquals(product.images, favourite.images)
        assertEquals(product.categories, favourite.categories)
    }

    @Test
    fun addingAgainAddsQuantityAndZeroRemoves() = runBlocking {
        // A second add of the same id sums the quantities, 10 + 5 = 15, even though 5 alone is
        // below the minimum of 10; product 102 ends up with quantity 1.
        repository.addToCart(101, "Power bank", "128.00", quantity = 10, minQuantity = 10)
        repository.addToCart(101, "Power bank", "128.00", quantity = 5, minQuantity = 10)
        repository.addToCart(102, "Кабель", "9.50")
        assertEquals(listOf(101 to 15, 102 to 1), repository.getCartItems().first().map { it.productId to it.quantity })

        // Zero removes the row instead of keeping a line with quantity zero.
        repository.updateCartQuantity(101, 0)
        assertEquals(listOf(102), repository.getCartItems().first().map { it.productId })
    }

    @Test
    fun serverCartReplacesLocalCart() = runBlocking {
        // The token the server issues for this buyer is stored before any server call.
        TokenManager(ApplicationProvider.getApplicationContext()).saveToken(shop.server.tokenFor("buyer@example.com"))
        repository.addToCart(102, "Кабель", "9.50", quantity = 3)
        repository.addToCartOnServer(101, 20).getOrThrow()

        // The local 102 × 3 is dropped; only the server's 101 × 20 remains, marked as synced.
        repository.replaceLocalCartWithServer(repository.fetchCartFromServer().getOrThrow())

        assertEquals(listOf(Triple(101, 20, true)),
            repository.getCartItems().first().map { Triple(it.productId, it.quantity, it.isSynced) })
    }
}
