/*
 * Logs in through the profile form as the seeded vendor account under Robolectric and works in its
 * cabinet against the server of ShopServerRule. One test adds, edits and deletes a product,
 * checking validation toasts with ShadowToast and each change in the server's product list. The
 * other opens orders, statistics and tariffs and compares their figures with the server's data.
 * openCabinet logs in, waits for the vendor's company card and then opens an entry through
 * scrollAndTap.
 */
package by.cyleza.marketplace.presentation.ui.profile.vendor

import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import by.cyleza.marketplace.MainActivity
import by.cyleza.marketplace.ShopServerRule
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The stand-in's vendor, logged in through the profile form, in its cabinet. */
@RunWith(RobolectricTestRunner::class)
class VendorCabinetTest {
    @get:Rule(order = 0) val shop = ShopServerRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    private val mug = "Термокружка 500 мл"

    /**
     * The condition does not idle Compose first; callers that wait on a toast idle inside their
     * own condition.
     */
    private fun waitFor(condition: () -> Boolean) = compose.waitUntil(30_000, condition)
    private fun waitForText(text: String) = waitFor { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
    private fun scrollAndTap(text: String) {
        // The first scrollable is used because a screen may hold more than one, and onNode would
        // fail on several matches.
        compose.onAllNodes(hasScrollAction())[0].performScrollToNode(hasText(text))
        compose.onNodeWithText(text).performClick()
    }

    private fun openCabinet(entry: String) {
        compose.onNodeWithText("Профиль").performClick()
        compose.onNodeWithText("Email").performScrollTo().performTextInput("vendor@example.com")
        compose.onNodeWithText("Пароль").performScrollTo().performTextInput("vendor123")
        compose.onNodeWithText("Войти").performClick()
        waitForText("🏢 Shenzhen Tech Trade Co.")
        scrollAndTap(entry)
    }

    @Test
    fun vendorAddsEditsAndDeletesAProduct() {
        openCabinet("Мои товары")
        // The vendor id is 2; its highest-id product, read from the server, must show once the
        // list loads.
        waitForText(shop.server.products.filter { it.vendor_id == 2 }.maxBy { it.id }.name)

        // The add button has no text, only this content description.
        compose.onNodeWithContentDescription("Нажмите +, чтобы добавить товар").performClick()
        waitForText("Добавить товар")
        scrollAndTap("Сохранить")
        // Saving an empty form shows a toast and creates nothing; ShadowToast gives the text of
        // the last toast shown.
        assertEquals("Введите название товара", ShadowToast.getTextOfLatestToast())

        compose.onNodeWithText("Название *").performTextInput(mug)
        compose.onNodeWithText("Цена, ¥ *").performTextInput("45.5")
        compose.onNodeWithText("Количество *").performTextInput("200")
        scrollAndTap("Сохранить")
        // The success toast comes after the server answers, so Compose is idled inside the
        // condition.
        waitFor { compose.waitForIdle(); ShadowToast.getTextOfLatestToast() == "Товар добавлен!" }
        val added = shop.server.products.single { it.name == mug }
        // The server keeps the price as the typed string "45.5" and the quantity as stock 200,
        // under vendor 2.
        assertEquals(listOf(2, "45.5", 200), listOf(added.vendor_id, added.price, added.stock))

        compose.onNodeWithText("Каталог").performClick()
        // The new product must also be found by the catalog search, not only in the vendor's list.
        compose.onNode(hasSetTextAction()).performTextInput("Термокружка")
        waitForText(mug)
        compose.onNodeWithText("Профиль").performClick()
        scrollAndTap("Мои товары")
        waitForText(mug)

        compose.onNodeWithText(mug).performClick()
        // The edit form opens with the stored price filled in.
        waitFor { compose.onAllNodesWithText("45.5").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Цена, ¥ *").performTextReplacement("52")
        scrollAndTap("Сохранить")
        // The list shows the new price as 52.0 ¥, while the server keeps the typed string "52", as
        // checked below.
        waitForText("52.0 ¥")
        assertEquals("52", shop.server.products.single { it.id == added.id }.price)

        // The newest product is the first card of the list.
        compose.onAllNodesWithContentDescription("Удалить")[0].performClick()
        // Confirms the deletion dialog.
        compose.onNodeWithText("Да").performClick()
        waitFor { compose.onAllNodesWithText(mug).fetchSemanticsNodes().isEmpty() }
        // find gives null once the server has dropped the product.
        assertEquals(null, shop.server.products.find { it.id == added.id })
    }

    @Test
    fun ordersStatsAndTariffsShowTheStandInsFigures() {
        openCabinet("Заказы")
        // The order list shows the order numbered 1001 with its delivered status.
        waitForText("Заказ №1001")
        compose.onNodeWithText("Доставлен").assertExists()

        compose.onNodeWithContentDescription("Назад").performClick()
        scrollAndTap("Статистика")
        waitForText("Просмотры")
        // The count is read from the server, so the expected figure follows the seeded data.
        val ownCount = shop.server.products.count { it.vendor_id == 2 }.toString()
        // hasAnySibling ties each number to its label, so the same digits elsewhere on screen
        // don't satisfy the check.
        compose.onNode(hasText(ownCount) and hasAnySibling(hasText("Товары"))).assertExists()
        // No product is added in this test, so the new-products figure must be 0.
        compose.onNode(hasText("0") and hasAnySibling(hasText("Новые"))).assertExists()

        compose.onNodeWithContentDescription("Назад").performClick()
        scrollAndTap("Тарифы")
        waitForText("Текущий тариф: Бизнес")
        // Scrolling to the last tariff makes every card composed before they are counted.
        compose.onAllNodes(hasScrollAction())[0].performScrollToNode(hasText("Премиум"))
        // Exactly one tariff card may be marked current.
        assertEquals(1, compose.onAllNodesWithText("✓ Текущий тариф").fetchSemanticsNodes().size)
    }
}
