/*
 * Turns a per-item key function into an index lookup over a list.
 */
package by.cyleza.marketplace.presentation.ui.profile.vendor

class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int) = key(items[index])
}
