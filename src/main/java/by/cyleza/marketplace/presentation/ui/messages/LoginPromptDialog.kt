/*
 * Shows a modal sign-in prompt with register and login buttons side by side in the confirm slot
 * and cancel in the dismiss slot. Every button only calls its callback, so hiding the dialog after
 * a choice is up to the caller. A tap outside or a back press calls onDismiss, the same as cancel.
 */
package by.cyleza.marketplace.presentation.ui.messages

import androidx.compose.foundation.layout.Row
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import by.cyleza.marketplace.R
import by.cyleza.marketplace.presentation.ui.theme.ProductCardTheme

/**
 * Диалог "Требуется вход": войти, зарегистрироваться или закрыть.
 */
@Composable
fun LoginPromptDialog(
    onDismiss: () -> Unit,
    onLogin: () -> Unit,
    onRegister: () -> Unit
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.login_required_title)) },
        text = { Text(stringResource(R.string.login_required_message)) },
        confirmButton = {
            Row {
                // Register comes first in the Row, so Login sits at the end of the button row.
                TextButton(onClick = onRegister) {
                    Text(stringResource(R.string.register_button), color = ProductCardTheme.primaryBlue)
                }
                TextButton(onClick = onLogin) {
                    Text(stringResource(R.string.login_button), color = ProductCardTheme.accentGold)
                }
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(stringResource(R.string.cancel), color = ProductCardTheme.textMuted)
            }
        }
    )
}
