/*
 * Loads one WordPress page by slug through the page API service and shows its title in the back
 * bar and its body as plain text. A LaunchedEffect keyed on slug fills two remembered states, page
 * and isLoading. The layout then picks one of three branches: a spinner while loading, a not-found
 * message when no content arrived, or the body in a scrolling Text. Title and body both pass
 * through stripHtml, so tags are removed before display.
 */
package by.cyleza.marketplace.presentation.ui.profile

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import by.cyleza.marketplace.R
import by.cyleza.marketplace.data.api.PageApiService
import by.cyleza.marketplace.di.AppModule
import by.cyleza.marketplace.presentation.ui.theme.ProductCardTheme

/**
 * Информационная страница WordPress по slug: заголовок и текст без HTML-тегов.
 */
@Composable
fun InfoPageScreen(slug: String, onBack: () -> Unit) {
    // Null before the load finishes and also after a failed or empty lookup; isLoading is what
    // tells these two cases apart.
    var page by remember { mutableStateOf<PageApiService.Page?>(null) }
    var isLoading by remember { mutableStateOf(true) }

    // Keyed on slug, so a new slug restarts the load. isLoading is not set back to true first, so
    // the previous page stays visible until the new request finishes.
    LaunchedEffect(slug) {
        page = try {
            // firstOrNull turns an empty result list into null, which later renders the not-found
            // text.
            AppModule.providePageApiService().getPageBySlug(slug).firstOrNull()
        } catch (e: Exception) {
            // Any Exception is caught here and only its message is logged; the page then becomes
            // null.
            Log.e("TFSR_DEBUG", "❌ Ошибка загрузки страницы $slug: ${e.message}")
            null
        }
        // Set after page is assigned in both the success and the catch path, so the spinner is
        // replaced only once a result or null is stored.
        isLoading = false
    }

    Column(modifier = Modifier.fillMaxSize().background(ProductCardTheme.lightBg)) {
        // The title stays an empty string until a page with a title arrives.
        ProfileBackBar(page?.title?.rendered?.let(::stripHtml) ?: "", onBack)
        val content = page?.content?.rendered
        when {
            // Loading is checked first, so a null page during loading shows the spinner and not
            // the not-found text.
            isLoading -> Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = ProductCardTheme.accentGold)
            }
            // Reached when loading is done but there is no page or it has no rendered content.
            content == null -> Text(
                text = stringResource(R.string.page_not_found),
                style = MaterialTheme.typography.titleMedium.copy(color = ProductCardTheme.textMuted),
                modifier = Modifier.padding(24.dp)
            )
            else -> Text(
                text = stripHtml(content),
                style = MaterialTheme.typography.bodyMedium.copy(
                    color = ProductCardTheme.textMuted,
                    lineHeight = 22.sp
                ),
                modifier = Modifier
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp)
            )
        }
    }
}

// Очищаем HTML теги, как в описании товара
private fun stripHtml(html: String): String = html
    .replace(Regex("<[^>]*>"), "") // Удаляем все HTML теги
    .replace(Regex("\\s+"), " ") // Множественные пробелы в один
    .trim()
