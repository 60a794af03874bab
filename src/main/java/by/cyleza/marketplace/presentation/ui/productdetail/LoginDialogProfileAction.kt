/*
 * A callable object that first passes false for the shared login-dialog state to
 * setShowLoginDialog, then runs the profile-navigation callback.
 */
package by.cyleza.marketplace.presentation.ui.productdetail

import androidx.compose.runtime.MutableState

/**
 * Колбэк "перейти к логину" (навигация в профиль).
 */
class LoginDialogProfileAction(
    private val onNavigateToProfile: () -> Unit,
    private val showLoginDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        setShowLoginDialog(showLoginDialog, false)
        onNavigateToProfile()
    }
}
