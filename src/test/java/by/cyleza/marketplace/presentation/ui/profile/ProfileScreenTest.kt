/*
 * Runs MainActivity under Robolectric with no saved session and fills in the profile tab's login
 * and registration forms against the server of ShopServerRule. The helpers scroll a field or
 * button into view before typing or tapping, because the forms live in a scrolling container that
 * may not show every control. Results are checked on screen and in the server's user list. For
 * registration they are also checked in TokenManager, whose saved token and user id must both lead
 * to the new account.
 */
package by.cyleza.marketplace.presentation.ui.profile

import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import by.cyleza.marketplace.MainActivity
import by.cyleza.marketplace.R
import by.cyleza.marketplace.ShopServerRule
import by.cyleza.marketplace.utils.TokenManager
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A guest on the profile tab: log in and out, register. */
@RunWith(RobolectricTestRunner::class)
class ProfileScreenTest {
    @get:Rule(order = 0) val shop = ShopServerRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    private fun waitForText(text: String) =
        compose.waitUntil(30_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
    /**
     * Finds a field by its label text, scrolls it into view, then types; the text is added to what
     * the field already holds.
     */
    private fun type(label: String, text: String) = compose.onNodeWithText(label).performScrollTo().performTextInput(text)
    private fun tapScrolled(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    @Test
    fun wrongPasswordShowsServerErrorRightOneShowsUserCardAndLogoutShowsLoginForm() {
        compose.onNodeWithText("Профиль").performClick()
        type("Email", "buyer@example.com")
        type("Пароль", "wrong-pass")
        compose.onNodeWithText("Войти").performClick()
        // The error text is the server's own message for a wrong email or password, shown
        // unchanged.
        waitForText("Неверный e-mail или пароль")

        // Replacement rather than input, so the wrong password is not kept in front of the right
        // one.
        compose.onNodeWithText("Пароль").performTextReplacement("buyer123")
        compose.onNodeWithText("Войти").performClick()
        // The user card with the company name appears only after a successful login.
        waitForText("🏢 ООО «Закупка»")

        compose.onNode(hasScrollAction()).performScrollToNode(hasText("Выйти"))
        compose.onNodeWithText("Выйти").performClick()
        waitForText("Войти")
        // The login button and the heading together show the guest form is back.
        compose.onNodeWithText("Вход").assertExists()
    }

    @Test
    fun newVendorWithBadInnSeesInnErrorAndWithGoodDataIsLoggedIn() {
        compose.onNodeWithText("Профиль").performClick()
        tapScrolled("Зарегистрироваться")
        // Waits for the role choice to appear once the registration form opens.
        waitForText("Vendor")
        compose.onNodeWithText("Vendor").performClick()
        tapScrolled("Россия")
        type("Email", "new+vendor@example.com")
        type("Название компании", "ООО Ромашка")
        type("Телефон", "+7 900 000-00-00")
        // A three-digit INN must bring up the INN error. Its text comes from resources, so the
        // check follows the app's wording in the test locale.
        type("ИНН", "123")
        type("Пароль", "secret1")
        type("Подтвердите пароль", "secret1")
        // The terms agreement is ticked before submitting.
        tapScrolled("Я согласен с условиями использования")
        tapScrolled("Зарегистрироваться")
        waitForText(compose.activity.getString(R.string.profile_error_inn))

        compose.onNodeWithText("ИНН").performTextReplacement("7701234567")
        tapScrolled("Зарегистрироваться")
        // A successful registration leaves the app logged in as the new vendor, showing its
        // company card.
        waitForText("🏢 ООО Ромашка")
        val account = shop.server.users.single { it.email == "new+vendor@example.com" }
        assertEquals("vendor", account.user_type)
        // the saved session is the server's own: its token and the new account's id
        val tokens = TokenManager(compose.activity)
        // Both the locally saved user id and the server's lookup of the saved token (under the
        // store's lock) must give the new account's id.
        assertEquals(account.id, tokens.getUserId())
        assertEquals(account.id, synchronized(shop.server.store) { shop.server.store.userByToken(tokens.getToken())?.id })
    }
}
