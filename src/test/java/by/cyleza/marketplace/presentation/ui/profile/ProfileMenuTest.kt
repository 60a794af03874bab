/*
 * Launches MainActivity under Robolectric with a buyer session saved by TokenManager before
 * launch. It then opens profile-menu entries and checks what each screen loads from the server of
 * ShopServerRule: orders, conversations, favourites, an info page and the settings email dialog.
 * openFromProfile switches to the profile tab, scrolls the menu until the entry is composed, and
 * taps the copy inside the scrolling menu, because some entries share their text with a bottom-bar
 * tab.
 */
package by.cyleza.marketplace.presentation.ui.profile

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import by.cyleza.marketplace.MainActivity
import by.cyleza.marketplace.ShopServerRule
import by.cyleza.marketplace.utils.TokenManager
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The buyer, logged in as LoginUseCase leaves it, opens the profile menu's entries. */
@RunWith(RobolectricTestRunner::class)
class ProfileMenuTest {
    @get:Rule(order = 0) val shop = ShopServerRule()
    /**
     * Order 1 puts the session in place after the server starts and before the compose rule
     * launches the activity.
     */
    @get:Rule(order = 1) val login = object : ExternalResource() {
        override fun before() = TokenManager(ApplicationProvider.getApplicationContext()).run {
            saveToken(shop.server.tokenFor("buyer@example.com"))
            // company_name is saved with the user so the profile can show the company.
            saveUserData("""{"id":1,"email":"buyer@example.com","company_name":"ООО «Закупка»"}""")
        }
    }
    @get:Rule(order = 2) val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Exact match unless substring is passed, as the info page test does for a fragment of a
     * longer text.
     */
    private fun waitForText(text: String, substring: Boolean = false) = compose.waitUntil(30_000) {
        compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }
    private fun openFromProfile(entry: String) {
        compose.onNodeWithText("Профиль").performClick()
        // onNode(hasScrollAction()) needs the profile menu to be the only scrollable node on
        // screen.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText(entry))
        compose.onNode(hasText(entry) and hasAnyAncestor(hasScrollAction())).performClick() // not the bottom bar's tab
    }

    @Test
    fun myOrdersListsTheOrderTheShopHolds() {
        openFromProfile("Мои заказы")
        waitForText("Заказ № 1001")
        // The product name can appear on several rows, so only the first match is checked.
        compose.onAllNodesWithText("Power bank 20000 мАч", substring = true)[0].assertExists()
    }

    @Test
    fun messagesRowListsTheBuyersConversations() {
        openFromProfile("Сообщения")
        waitForText("Power bank 20000 мАч с быстрой зарядкой")
    }

    @Test
    fun favouritedProductIsListedUnderFavourites() {
        // The seeded name, with ×; nothing in this class renames it.
        val film = "Пупырчатая плёнка 1×50 м" // the first product of the catalog
        waitForText(film)
        compose.onAllNodesWithText(film)[0].performClick()
        waitForText("В корзину")
        // The heart on the product page marks it as a favourite before the menu is opened.
        compose.onNodeWithText("♡").performClick()
        openFromProfile("Избранное")
        waitForText(film)
    }

    @Test
    fun infoPageShowsItsText() {
        openFromProfile("О нас")
        waitForText("B2B-площадка для оптовых закупок", substring = true)
    }

    @Test
    fun settingsEmailDialogStaysOpenOnTextWithoutAt() {
        openFromProfile("Настройки")
        compose.onNodeWithText("Изменить email").performClick()
        compose.onNodeWithText("Новый email").performTextInput("mail.example.com")
        compose.onNodeWithText("Сохранить").performClick()
        // The field is still there after saving, so the dialog did not close for a text without @.
        compose.onNodeWithText("Новый email").assertExists()
    }
}
