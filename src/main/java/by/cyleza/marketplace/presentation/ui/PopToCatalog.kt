/*
 * A navigation-options action that pops everything above Catalog.
 */
package by.cyleza.marketplace.presentation.ui

import androidx.navigation.NavOptionsBuilder
import by.cyleza.marketplace.presentation.navigation.Screen

/** Навигация назад в каталог */
internal object PopToCatalog : (NavOptionsBuilder) -> Unit {
    override fun invoke(builder: NavOptionsBuilder) {
        // With inclusive false, Catalog itself stays: Catalog, Product, Shop becomes Catalog plus
        // the new target.
        builder.popUpTo(Screen.Catalog.route) { inclusive = false }
    }
}
