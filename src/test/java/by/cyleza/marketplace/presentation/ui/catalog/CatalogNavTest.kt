/*
 * Drives MainActivity under Robolectric on a tall phone screen against the shop server from
 * ShopServerRule. It checks the catalog grid's paging, the search field, and the product page's
 * minimum, currency switch and add-to-cart, then the route to a vendor's shop. Most checks poll
 * the semantics tree for up to 30 seconds for a text to appear or vanish, because catalog data
 * arrives over HTTP. Where a test needs a state the UI cannot reach, it edits the server's store
 * under the store's lock. It then calls refresh, searchProducts or loadExchangeRates on the
 * activity's own CatalogViewModel from the UI thread, so the screen and the test share one view
 * model.
 */
package by.cyleza.marketplace.presentation.ui.catalog

import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import by.cyleza.marketplace.MainActivity
import by.cyleza.marketplace.ShopServerRule
import by.cyleza.marketplace.di.AppModule
import by.cyleza.marketplace.presentation.viewmodels.CatalogViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Catalog, search, product page and vendor shop, from the start against the stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp") // a phone tall enough that the price row sits above the action bar
class CatalogNavTest {
    /**
     * Order 0 makes this the outer rule, so the server is already running when the compose rule
     * (order 1) launches MainActivity and sends its first catalog request.
     */
    @get:Rule(order = 0) val shop = ShopServerRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Substring match, so a text is also found inside a longer label. fetchSemanticsNodes returns
     * an empty list instead of failing, which makes it usable as a polling condition.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    /**
     * waitUntil throws a ComposeTimeoutException after 30 seconds, which fails the test.
     */
    private fun waitFor(text: String) = compose.waitUntil(30_000) { shown(text) }
    private fun waitGone(text: String) = compose.waitUntil(30_000) { !shown(text) }
    // the activity's own catalog view model, as MainScreen made it
    private val catalog get() = ViewModelProvider(compose.activity)[CatalogViewModel::class.java]

    @Test
    fun catalogShowsFirstPageAndLoadsNextOnScroll() {
        waitFor("Пупырчатая плёнка") // newest first: ids 130..111
        // onNode needs exactly one match, so this relies on the catalog screen holding a single
        // container with a scroll-to-index action.
        val grid = compose.onNode(hasScrollToIndexAction())
        // Index 19 is the last card of the 20-card first page, and reaching it is what the test
        // expects to trigger page 2. performScrollToNode below throws while the page-2 card is not
        // in the grid yet, so runCatching turns it into a condition that waitUntil retries.
        grid.performScrollToIndex(19)
        // id 101 is on page 2 only
        compose.waitUntil(30_000) { runCatching { grid.performScrollToNode(hasText("Power bank", substring = true)) }.isSuccess }
    }

    @Test
    fun twoLetterSearchShowsOnlyMatchesAndClearingRestoresCatalog() {
        waitFor("Пупырчатая плёнка")
        // onNode(hasSetTextAction()) requires the search field to be the only editable text on
        // this screen.
        compose.onNode(hasSetTextAction()).performTextInput("ку")
        // This match was not on the loaded first page, so seeing it shows the results come from a
        // search request rather than from filtering cards already on screen.
        waitFor("Дрель-шуруповёрт") // a match from page 2
        waitGone("Пупырчатая плёнка")
        compose.onNodeWithText("Куртка", substring = true).assertExists()

        // Clearing the field must bring back the unfiltered first page and drop the search-only
        // match.
        compose.onNode(hasSetTextAction()).performTextClearance()
        waitFor("Пупырчатая плёнка")
        waitGone("Дрель-шуруповёрт")
    }

    @Test
    fun searchStartedWhileTheCatalogReloadsShowsOnlyMatches() {
        waitFor("Пупырчатая плёнка")
        // Both calls run in one UI-thread block, so the search is issued before the refresh's
        // response arrives. The waits below then fail if the late catalog answer overwrites the
        // search results.
        compose.runOnUiThread { catalog.refresh(); catalog.searchProducts("ку") } // before the reload answers
        waitFor("Дрель-шуруповёрт")
        waitGone("Пупырчатая плёнка")
    }

    @Test
    fun productPageShowsAMinimumOfOneKeepsYuanWithoutARateAndConvertsWhenTheRateArrives() {
        waitFor("Пупырчатая плёнка")
        val store = shop.server.store
        // Product 130, the first card, gets a minimum of 1, and BYN is removed from the rates;
        // both edits hold the store's lock.
        synchronized(store) { store.product(130)!!.min_quantity = 1; store.data.exchange_rates.rates -= "BYN" }
        // loadExchangeRates fetches the rates without BYN, and refresh reloads the catalog so the
        // card shows the new minimum.
        compose.runOnUiThread { catalog.loadExchangeRates(); catalog.refresh() }
        // waitForIdle lets the view model's coroutines run between checks. Comparing with false
        // also rejects a null map, so the wait ends only once rates have loaded and lack BYN.
        compose.waitUntil(30_000) { compose.waitForIdle(); catalog.exchangeRates.value?.containsKey("BYN") == false }
        waitFor("1 шт.")
        compose.onNodeWithText("Пупырчатая плёнка", substring = true).performClick()
        // Product 130's price in yuan, shown once its page has opened.
        waitFor("41 ¥")
        compose.onNodeWithText("1 шт.").assertExists()

        compose.onNodeWithText("CNY").performClick()
        compose.onNodeWithText("BYN").performClick()
        compose.onNodeWithText("41 ¥").assertExists() // no BYN rate: the amount stays in yuan
        // Puts the BYN rate back under the lock; the page can convert only after loadExchangeRates
        // below fetches the new map.
        synchronized(store) { store.data.exchange_rates.rates += "BYN" to 0.45 }
        compose.runOnUiThread { catalog.loadExchangeRates() }
        waitFor("18.45 Br")
    }

    @Test
    fun productPageShowsDetailsConvertsAddsToCartAndOpensVendorShop() {
        waitFor("Пупырчатая плёнка")
        compose.onNodeWithText("Пупырчатая плёнка", substring = true).performClick()
        waitFor("41 ¥")
        compose.onNodeWithText("Мин. заказ:", substring = true).assertExists()
        // Here the product keeps its seeded minimum of 5, which the cart check below expects as
        // the added quantity.
        compose.onNodeWithText("5 шт.").assertExists()
        compose.onNodeWithText("В наличии: 400 шт.").assertExists()

        compose.onNodeWithText("CNY").performClick()
        compose.onNodeWithText("BYN").performClick()
        waitFor("18.45 Br") // 41 × 0.45

        compose.onNodeWithText("В корзину").performClick()
        // the cart gets the minimum order
        val cart = AppModule.provideAppDatabase().cartDao()
        // runBlocking lets the polling condition call the cart DAO; it passes only when the row
        // for product 130 holds 5, not 1.
        compose.waitUntil(30_000) { compose.waitForIdle(); runBlocking { cart.getCartItem(130)?.quantity == 5 } }

        // No session is saved in this class, so the chat button opens a sign-in prompt, which is
        // then dismissed with its cancel button.
        compose.onNodeWithText("💬").performClick() // a guest
        waitFor("Требуется вход")
        compose.onNodeWithText("Отмена").performClick()

        // The shop button leads to the vendor's page, which shows its name and the count of its
        // products.
        compose.onNodeWithText("🏪").performClick()
        waitFor("Yiwu Home & Textile")
        waitFor("15 товаров")
    }
}
