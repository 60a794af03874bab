/*
 * A callable object that, on each call, passes the shared login-dialog state and false to
 * setShowLoginDialog.
 */
package by.cyleza.marketplace.presentation.ui.productdetail

import androidx.compose.runtime.MutableState

/**
 * Колбэк "закрыть диалог авторизации".
 */
class LoginDialogDismissAction(
    private val showLoginDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        setShowLoginDialog(showLoginDialog, false)
    }
}
