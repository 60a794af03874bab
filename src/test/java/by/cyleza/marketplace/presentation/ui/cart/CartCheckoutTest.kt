/*
 * Drives MainActivity under Robolectric through adding to the cart, changing quantities, removing
 * a row and checking out, for a guest and for a logged-in buyer, then checks the order the test
 * shop server received. Three rules run in order: the server starts and the app is pointed at it;
 * a watcher seeds the server cart and the session preferences for tests named loggedIn*; only then
 * does the activity launch, so it starts with that session. Helpers find nodes by text, wait up to
 * 30 seconds for text to appear, and type into form fields found by their labels.
 */
package by.cyleza.marketplace.presentation.ui.cart

import android.content.Context
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import by.cyleza.marketplace.MainActivity
import by.cyleza.marketplace.ShopServerRule
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestWatcher
import org.junit.runner.Description
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Cart and checkout from the start against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class CartCheckoutTest {
    @get:Rule(order = 0) val shop = ShopServerRule()
    /** For loggedIn* tests the buyer starts logged in, with 5 × 130 in the server cart (synced at start). */
    @get:Rule(order = 1) val session = object : TestWatcher() {
        override fun starting(description: Description) {
            // Tests are selected by method name, so renaming a test changes whether it starts
            // logged in.
            if (!description.methodName.startsWith("loggedIn")) return
            // Locked on the store because the server's threads read it too; user 1 matches the id
            // in the saved user data.
            synchronized(shop.server.store) { shop.server.store.cart(1)[130] = 5 }
            // commit writes synchronously, so the values are in place before the activity rule
            // launches the app.
            RuntimeEnvironment.getApplication().getSharedPreferences("tfsr_prefs", Context.MODE_PRIVATE).edit()
                .putString("jwt_token", shop.server.tokenFor("buyer@example.com"))
                .putBoolean("user_logged_in", true)
                .putString("user_data", """{"id":1,"email":"buyer@example.com"}""")
                .commit()
        }
    }

    @get:Rule(order = 2) val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Substring matching, so text inside a longer label, such as a total line, still counts.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    private fun waitFor(text: String) = compose.waitUntil(30_000) { shown(text) }

    private fun addFromProductPage(name: String) {
        waitFor(name)
        compose.onNodeWithText(name, substring = true).performClick()
        waitFor("В корзину")
        compose.onNodeWithText("В корзину").performClick()
        // Pressing back through the dispatcher on the UI thread returns to the list for the next
        // product.
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
    }

    private fun type(label: String, text: String) = compose.onNodeWithText(label).performScrollTo().performTextInput(text)

    /** Fills the required name, company and e-mail, and ticks the offer. */
    private fun fillCheckoutButAddressAndPhone(name: String, company: String, email: String) {
        type("Имя *", name)
        type("Название компании *", company)
        type("Email *", email)
        // The checkbox has no text of its own, so it is found as the toggleable node next to the
        // offer label.
        compose.onNode(isToggleable() and hasAnySibling(hasText("Я согласен с условиями оферты"))).performScrollTo().performClick()
    }

    @Test
    fun guestChangesQuantitiesDownToMinimumRemovesAnItemAndOrders() {
        addFromProductPage("Пупырчатая плёнка") // 41.00 ¥, min 5
        addFromProductPage("Скотч упаковочный") // 13.50 ¥, min 20
        compose.onNodeWithText("Корзина").performClick()
        // 41.00 × 5 = 205.00 plus 13.50 × 20 = 270.00 gives 475.00.
        waitFor("Итого: 475.00 ¥")

        // rows come in product id order: Скотч (129) first; both at their minimum
        compose.onAllNodes(hasText("−") and isEnabled()).assertCountEquals(0)
        // One more Скотч gives 21 × 13.50 = 283.50 and a total of 488.50; the only enabled minus
        // is then on that row, and it brings the total back.
        compose.onAllNodesWithText("+")[0].performClick()
        waitFor("Итого: 488.50 ¥")
        compose.onNode(hasText("−") and isEnabled()).performClick()
        waitFor("Итого: 475.00 ¥")
        compose.onAllNodes(hasText("−") and isEnabled()).assertCountEquals(0)

        // Removing the first row drops Скотч and leaves 205.00.
        compose.onAllNodesWithContentDescription("Удалить")[0].performClick()
        waitFor("Итого: 205.00 ¥")
        compose.onNodeWithText("Скотч упаковочный", substring = true).assertDoesNotExist()

        compose.onNodeWithText("Оформить заказ").performClick()
        fillCheckoutButAddressAndPhone("Гость", "ИП Гость", "guest@example.com")
        type("Телефон *", "+375 29 000-00-00")
        // Pay stays disabled until every required field is filled.
        compose.onNodeWithText("Оплатить").assertIsNotEnabled() // no country, no address
        type("Страна *", "Беларусь")
        compose.onNodeWithText("Оплатить").assertIsNotEnabled() // no address
        type("Адрес доставки *", "Гродно, ул. Ожешко, 3")
        compose.onNodeWithText("Оплатить").performScrollTo().performClick()
        waitFor("Заказ оформлен")
        val order = shop.server.orders.last()
        // The guest order has user_id 0 and only product 130, at its minimum of 5.
        assertEquals(0 to listOf(130 to 5), order.user_id to order.items.map { it.product_id to it.quantity })
        compose.onNodeWithText("Ваш заказ #${order.number} успешно создан.").assertExists()
    }

    @Test
    fun loggedInBuyerPaysOnlyWithRequiredFieldsAndSeesTheServersOrderNumber() {
        compose.onNodeWithText("Корзина").performClick()
        waitFor("Итого: 205.00 ¥")
        compose.onNodeWithText("+").performClick()
        // Waits for the server cart to reach 6, which shows the plus was sent to the server before
        // checkout.
        compose.waitUntil(30_000) { compose.waitForIdle(); shop.server.cartOf(1)[130] == 6 }
        compose.onNodeWithText("Оформить заказ").performClick()

        fillCheckoutButAddressAndPhone("Иван", "ООО «Закупка»", "buyer@example.com")
        type("Страна *", "Беларусь")
        type("Адрес доставки *", "ул. Примерная, 5")
        compose.onNodeWithText("Оплатить").assertIsNotEnabled() // phone is empty

        type("Телефон *", "+375 29 111-22-33")
        compose.onNodeWithText("Оплатить").performScrollTo().assertIsEnabled().performClick()
        waitFor("Заказ оформлен")
        val order = shop.server.orders.last()
        assertEquals(listOf(130 to 6), order.items.map { it.product_id to it.quantity })
        assertEquals("ул. Примерная, 5", order.shipping?.address_1)
        compose.onNodeWithText("Ваш заказ #${order.number} успешно создан.").assertExists()

        // After OK the app returns to the catalog, and after the order the cart is empty.
        compose.onNodeWithText("ОК").performClick()
        waitFor("Скотч упаковочный") // the catalog
        compose.onNodeWithText("Корзина").performClick()
        waitFor("Корзина пуста")
    }
}
