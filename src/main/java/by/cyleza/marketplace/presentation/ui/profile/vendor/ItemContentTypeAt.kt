/*
 * Turns a per-item content-type function into an index lookup over a list.
 */
package by.cyleza.marketplace.presentation.ui.profile.vendor

class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
