/*
 * Content-type function that ignores its item and always returns null.
 */
package by.cyleza.marketplace.presentation.ui.profile.vendor

object AddEditProductScreenNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
