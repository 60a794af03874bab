/*
 * Runs MainActivity under Robolectric as a logged-in buyer and checks messaging against the server
 * from ShopServerRule. Three rules apply in order: first the server starts. Then a login rule
 * renames product 130 in the server's store and saves a server-issued token and the buyer's user
 * JSON with TokenManager. Only then does the compose rule launch the activity, which so starts
 * signed in. The tests send a message from a product page, open a chat holding a vendor reply
 * while watching the unread counters, and attach a file through a faked picker result. Each test
 * ends by reading the server's recorded messages or uploads.
 */
package by.cyleza.marketplace.presentation.ui.messages

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import by.cyleza.marketplace.MainActivity
import by.cyleza.marketplace.ShopServerRule
import by.cyleza.marketplace.utils.TokenManager
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChatScreenTest {
    @get:Rule(order = 0) val shop = ShopServerRule()

    // The buyer is logged in as LoginUseCase leaves it: token and user JSON in TokenManager.
    @get:Rule(order = 1) val login = object : ExternalResource() {
        // before() runs after the server rule has started and before the activity is launched, so
        // the app's first requests already see the new name and the saved session.
        override fun before() = TokenManager(ApplicationProvider.getApplicationContext()).run {
            // bubbleWrap is declared further down, but before() runs only when the rule is
            // applied, after the test instance is fully built, so the property is already set.
            shop.server.store.product(130)!!.name = bubbleWrap // a slash, as a vendor may write it
            // tokenFor issues a token for the seeded buyer. The id in the user JSON below is 1,
            // the same user_id the first test asserts on the sent message.
            saveToken(shop.server.tokenFor("buyer@example.com"))
            saveUserData("""{"id":1,"email":"buyer@example.com"}""")
        }
    }

    @get:Rule(order = 2) val compose = createAndroidComposeRule<MainActivity>()

    // the newest product, first in the catalog; sold by vendor 3
    private val bubbleWrap = "Пупырчатая плёнка 1/50 м"

    // idling first lets the app's coroutines resume on the main looper between checks
    private fun waitFor(condition: () -> Boolean) = compose.waitUntil(30_000) { compose.waitForIdle(); condition() }
    /**
     * Exact text match, so the renamed product title must appear whole.
     */
    private fun waitForText(text: String) = waitFor { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Taps a conversation row by its last message text, then waits for the send button, found by
     * content description, as a sign that the chat screen is open.
     */
    private fun openChatFromMessages(lastMessage: String) {
        waitForText(lastMessage)
        compose.onNodeWithText(lastMessage).performClick()
        waitFor { compose.onAllNodesWithContentDescription("Отправить").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun customerSendsMessageFromProductPageToItsVendor() {
        waitForText(bubbleWrap)
        // The title can be on more than one node, and onNodeWithText fails on several matches, so
        // the first one is tapped.
        compose.onAllNodesWithText(bubbleWrap)[0].performClick()
        waitForText("💬")
        compose.onNodeWithText("💬").performClick()
        waitFor { compose.onAllNodesWithContentDescription("Отправить").fetchSemanticsNodes().isNotEmpty() }
        // The chat header shows the vendor's full name and the product name with its slash exactly
        // as stored.
        compose.onNodeWithText("Yiwu Home & Textile Ltd.").assertExists() // names as written
        compose.onNodeWithText(bubbleWrap).assertExists()

        compose.onNode(hasSetTextAction()).performTextInput("Нужно 300 штук")
        compose.onNodeWithContentDescription("Отправить").performClick()

        // The sent text is on screen at once; the server's copy is awaited separately below.
        compose.onNodeWithText("Нужно 300 штук").assertExists()
        waitFor { shop.server.messages.any { it.message == "Нужно 300 штук" } }
        val sent = shop.server.messages.last()
        // Buyer 1, vendor 3 who sells product 130, and the product itself.
        assertEquals(listOf(1, 3, 130), listOf(sent.user_id, sent.vendor_id, sent.product_id))
    }

    @Test
    fun vendorReplyIsUnreadUntilItsChatOpens() {
        // Added to the server before the app opens Messages, as vendor 2 writing to buyer 1 about
        // product 105; the returned record's id is used for the read check.
        val reply = shop.server.addVendorReply(vendorId = 2, userId = 1, productId = 105, text = "Отгрузим за неделю")
        // Expects two unread labels of one each: the seeded chat's and this new reply's.
        compose.onNodeWithText("Сообщения").performClick()
        // the seeded Power bank chat holds one unread reply too
        waitFor { compose.onAllNodesWithText("Непрочитанные: 1").fetchSemanticsNodes().size == 2 }

        openChatFromMessages("Отгрузим за неделю")
        // Opening the chat must make the app mark the reply read on the server.
        waitFor { shop.server.messages.first { it.id == reply.id }.read }

        compose.onNodeWithContentDescription("Назад").performClick()
        // Back in the list, only the seeded chat's unread label remains.
        waitFor { compose.onAllNodesWithText("Непрочитанные: 1").fetchSemanticsNodes().size == 1 }
    }

    @Test
    fun attachedFileIsUploadedBeforeTheMessageIsSent() {
        compose.onNodeWithText("Сообщения").performClick()
        openChatFromMessages("Добрый день! Да, 500 штук отгрузим за 10 дней после оплаты.")
        val file = File.createTempFile("spec", ".txt").apply { writeText("ТЗ на 500 штук") }
        // Tapping the clip starts a picker activity for a result, which Robolectric records
        // instead of launching.
        compose.onNodeWithText("📎").performClick()
        compose.runOnIdle {
            val activity = shadowOf(compose.activity)
            val picked = Intent().setData(Uri.fromFile(file))
            // The recorded intent is answered with RESULT_OK and the temp file's URI, as a picker
            // would, so the app receives it through its result callback.
            activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, picked)
        }
        // The clip with a count of 1 shows one file attached.
        waitForText("📎1")

        compose.onNode(hasSetTextAction()).performTextInput("Техзадание во вложении")
        compose.onNodeWithContentDescription("Отправить").performClick()

        waitFor { shop.server.messages.any { it.message == "Техзадание во вложении" } }
        // single() fails unless exactly one upload reached the server; its bytes must equal the
        // temp file's text.
        val upload = shop.server.uploads.single()
        assertEquals("ТЗ на 500 штук", String(upload.bytes))
        // The message's attachments hold just that upload's URL, so the upload finished and its
        // URL was sent with the message.
        assertEquals(listOf(upload.url), shop.server.messages.last().attachments)
    }
}
