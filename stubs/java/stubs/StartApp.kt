// Start launcher (not a test of the app): runs the app under Robolectric against the stand-in shop
// server. Starts ShopServer on 127.0.0.1, launches MainActivity with ApiClient.baseUrl pointing at it,
// waits until the catalog shows the stand-in's products, prints the texts on screen and writes
// target/screen.png. Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
// (the name does not end in Test, so the normal test run leaves it out).
package stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.isRoot
import by.cyleza.marketplace.MainActivity
import by.cyleza.marketplace.ShopServerRule
import java.io.File
import java.util.logging.Level
import java.util.logging.Logger
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class StartApp {
    @get:Rule(order = 0) val shop = ShopServerRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        println("Stand-in shop server (not the real shop) at ${shop.server.url}")
        val names = shop.server.products.map { it.name }
        compose.waitUntil(60_000) { screenTexts().any { t -> names.any { t.contains(it) } } }
        compose.waitForIdle()

        println("---- texts on screen ----")
        screenTexts().forEach { println(it) }

        val view = compose.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val png = File("target/screen.png").apply { parentFile?.mkdirs() }
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("---- screen written to ${png.absolutePath} (${bitmap.width}x${bitmap.height}) ----")
    }

    /** Every text, edit text and content description in the unmerged semantics trees (window and dialogs), in order. */
    private fun screenTexts(): List<String> {
        val out = mutableListOf<String>()
        fun walk(node: SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { out.add(it.text) }
            node.config.getOrNull(SemanticsProperties.EditableText)?.let { out.add(it.text) }
            node.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { out.add("[$it]") }
            node.children.forEach { walk(it) }
        }
        compose.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach { walk(it) }
        return out.filter { it.isNotBlank() }
    }

    companion object {
        // The app logs every HTTP body; keep the printout to the screen's texts. Held here, set before the
        // activity starts: java.util.logging keeps only weak references to loggers.
        private val okHttpLog: Logger = Logger.getLogger("okhttp3.OkHttpClient").apply { level = Level.WARNING }
    }
}
