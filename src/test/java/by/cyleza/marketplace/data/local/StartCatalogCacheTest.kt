package by.cyleza.marketplace.data.local

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ApplicationProvider
import by.cyleza.marketplace.MainActivity
import by.cyleza.marketplace.ShopServerRule
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartCatalogCacheTest {
    @get:Rule(order = 0) val shop = ShopServerRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun startShowsStandInCatalogAndKeepsItOnTheDevice() {
        // A new cache manager reads what the catalog saved on the device, as the next start will.
        val cache = ProductCacheManager(ApplicationProvider.getApplicationContext())
        // waitForIdle runs the main looper, where the catalog's result arrives.
        compose.waitUntil(30_000) { compose.waitForIdle(); cache.getProducts().isNotEmpty() }
        val first = cache.getProducts().first()

        assertTrue(first.images.isNotEmpty() && shop.server.products.any { it.id == first.id })
        // The same product must also appear on screen, not just in the cache.
        compose.waitUntil(30_000) { compose.onAllNodesWithText(first.name).fetchSemanticsNodes().isNotEmpty() }
    }
}
