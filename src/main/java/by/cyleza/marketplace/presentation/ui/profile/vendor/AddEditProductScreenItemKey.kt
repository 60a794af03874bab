/*
 * Turns a per-item key function into an index-based one by applying it to items[index].
 */
package by.cyleza.marketplace.presentation.ui.profile.vendor

class AddEditProductScreenItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return this.key(this.items[index])
    }
}
