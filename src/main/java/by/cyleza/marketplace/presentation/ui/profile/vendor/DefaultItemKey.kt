/*
 * Key function that returns null for every item.
 */
package by.cyleza.marketplace.presentation.ui.profile.vendor

object DefaultItemKey : (Any?) -> Any? {
    override fun invoke(it: Any?) = null
}
