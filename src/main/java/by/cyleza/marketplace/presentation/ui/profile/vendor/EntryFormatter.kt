/*
 * Formats a map entry as "key: value".
 */
package by.cyleza.marketplace.presentation.ui.profile.vendor

internal object EntryFormatter : (Map.Entry<String, String>) -> CharSequence {
    override fun invoke(it: Map.Entry<String, String>) = "${it.key}: ${it.value}"
}
