/*
 * Shows a remote image in a rounded light-grey box, with a gold spinner while it loads and a box
 * emoji when there is no URL. The composable builds a Coil request from the URL. Coil's state
 * callbacks then set a remembered loading flag, which decides whether the spinner is drawn over
 * the image.
 */
package by.cyleza.marketplace.presentation.ui.theme

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.CachePolicy
import coil.request.ImageRequest

@Composable
fun CustomAsyncImage(
    imageUrl: String?,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Crop,
    cornerRadius: Int = 14
) {
    val context = LocalContext.current
    // Starts true so the spinner shows on the first composition, before Coil reports any state.
    var isLoading by remember { mutableStateOf(true) }

    Box(
        modifier = modifier
            .clip(RoundedCornerShape(cornerRadius.dp))
            .background(Color(0xFFF0F0F0)),
        contentAlignment = Alignment.Center
    ) {
        // Both null and "" take the placeholder branch, so no request is made for them.
        if (!imageUrl.isNullOrEmpty()) {
            val imageRequest = ImageRequest.Builder(context)
                .data(imageUrl)
                .size(300, 300)
                .crossfade(true)
                .memoryCachePolicy(CachePolicy.ENABLED)
                .diskCachePolicy(CachePolicy.ENABLED)
                .diskCacheKey(imageUrl)
                .build()

            // Error also clears the flag, so a failed load leaves the grey background with neither
            // spinner nor emoji. The else branch covers Coil's Empty state and turns the spinner
            // back on.
            AsyncImage(
                model = imageRequest,
                contentDescription = contentDescription,
                modifier = Modifier.fillMaxSize(),
                onState = { state ->
                    when (state) {
                        is coil.compose.AsyncImagePainter.State.Loading -> isLoading = true
                        is coil.compose.AsyncImagePainter.State.Success -> isLoading = false
                        is coil.compose.AsyncImagePainter.State.Error -> isLoading = false
                        else -> isLoading = true
                    }
                },
                contentScale = contentScale
            )

            // This box comes after AsyncImage, so its grey fill covers the image until Success or
            // Error arrives.
            if (isLoading) {
                Box(
                    modifier = Modifier.fillMaxSize().background(Color(0xFFF0F0F0)),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator(
                        color = ProductCardTheme.accentGold,
                        strokeWidth = 3.dp
                    )
                }
            }
        } else {
            Box(
                modifier = Modifier.fillMaxSize().background(Color(0xFFF0F0F0)),
                contentAlignment = Alignment.Center
            ) {
                Text("📦", fontSize = 40.sp)
            }
        }
    }
}
