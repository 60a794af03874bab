/*
 * Entry activity whose whole window content is the Compose MainScreen, so every screen is drawn
 * inside that single composable tree.
 */
package by.cyleza.marketplace

import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

import by.cyleza.marketplace.presentation.ui.MainScreen

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { MainScreen() }
    }
}
