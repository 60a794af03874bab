/*
 * Maps a category to its name for display.
 */
package by.cyleza.marketplace.presentation.ui.profile.vendor

import by.cyleza.marketplace.data.api.Category

internal object CategoryNameSelector : (Category) -> CharSequence {
    override fun invoke(it: Category) = it.name
}
