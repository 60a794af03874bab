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
        val powerBank = "Power bank 20000 мАч с быстрой зарядкой"
        compose.waitUntil(10_000) { compose.onAllNodesWithText(powerBank).fetchSemanticsNodes().isNotEmpty() }

        // A new cache manager reads what the catalog saved, as the next start will.
        val cached = ProductCacheManager(ApplicationProvider.getApplicationContext()).getProducts()
        assertTrue(cached.any { it.name == powerBank && it.images.isNotEmpty() })
    }
}
