/*
 * Adapts a per-item content-type function to an index-based one by looking up items[index]; an
 * out-of-range index throws.
 */
package by.cyleza.marketplace.presentation.ui.profile.vendor

class AddEditProductScreenContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return this.contentType(this.items[index])
    }
}
