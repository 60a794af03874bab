/*
 * Builds the settings page: a back button, three profile rows that open editing dialogs, a version
 * row and a logout button, with the profile rows and logout shown only when isLoggedIn is true.
 * Seven remembered states drive it: three flags choose which dialog is open, and four strings hold
 * the text typed into the fields. A row sets a flag, and a set flag composes SettingsDialog, which
 * draws one text field per Triple and passes typing, Save and Cancel to handler objects built here
 * from the same state holders. Back and logout go straight to the caller's callbacks.
 */
package by.cyleza.marketplace.presentation.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import by.cyleza.marketplace.BuildConfig
import by.cyleza.marketplace.R
import by.cyleza.marketplace.presentation.ui.theme.ProductCardTheme

/**
 * Настройки: смена имени, e-mail и пароля (только для вошедшего), версия приложения и выход.
 * The dialogs' actions only check and close; nothing is sent to the server.
 */
@Composable
fun SettingsScreen(
    onBack: () -> Unit,
    onLogout: () -> Unit,
    isLoggedIn: Boolean
) {
    // Plain remember, not rememberSaveable, so open dialogs and typed text are lost when the
    // activity is recreated, for example on rotation.
    val showChangeNameDialog = remember { mutableStateOf(false) }
    val showChangeEmailDialog = remember { mutableStateOf(false) }
    val showChangePasswordDialog = remember { mutableStateOf(false) }
    // Kept at screen level rather than inside the dialog, so a dialog leaving composition does not
    // by itself reset its text.
    val newName = remember { mutableStateOf("") }
    val newEmail = remember { mutableStateOf("") }
    val oldPassword = remember { mutableStateOf("") }
    val newPassword = remember { mutableStateOf("") }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(ProductCardTheme.lightBg)
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        IconButton(onClick = onBack) {
            Icon(
                Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = stringResource(R.string.back),
                tint = ProductCardTheme.primaryBlue
            )
        }
        if (isLoggedIn) {
            Text(
                text = stringResource(R.string.settings_profile),
                style = MaterialTheme.typography.titleMedium.copy(
                    color = ProductCardTheme.primaryBlue,
                    fontWeight = FontWeight.W700
                )
            )
            SettingsRow(stringResource(R.string.settings_change_name)) { showChangeNameDialog.value = true }
            SettingsRow(stringResource(R.string.settings_change_email)) { showChangeEmailDialog.value = true }
            SettingsRow(stringResource(R.string.settings_change_password)) { showChangePasswordDialog.value = true }
        }
        // Passing null makes this row plain text, with no click and no arrow. The version comes
        // from BuildConfig and is fixed at build time.
        SettingsRow("${stringResource(R.string.settings_version)}: ${BuildConfig.VERSION_NAME}", onClick = null)
        if (isLoggedIn) {
            Button(
                onClick = onLogout,
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(14.dp),
                colors = ButtonDefaults.buttonColors(containerColor = ProductCardTheme.accentRed)
            ) {
                Text(stringResource(R.string.profile_logout), fontWeight = FontWeight.W600)
            }
        }
    }

    // The dialogs are composed after the Column; AlertDialog opens its own window, so its place in
    // the tree does not affect layout. Each dialog shows while its flag is true and goes away only
    // when the flag is set back to false.
    if (showChangeNameDialog.value) {
        // Each Triple pairs a label with the state holder the field displays and with the typing
        // handler built from that same holder.
        SettingsDialog(
            title = stringResource(R.string.settings_change_name),
            fields = listOf(Triple(stringResource(R.string.settings_new_name), newName, NewNameChanged(newName))),
            onConfirm = ChangeNameConfirm(newName, showChangeNameDialog),
            onDismiss = CloseChangeNameDialog(showChangeNameDialog)
        )
    }
    if (showChangeEmailDialog.value) {
        SettingsDialog(
            title = stringResource(R.string.settings_change_email),
            fields = listOf(Triple(stringResource(R.string.settings_new_email), newEmail, NewEmailChanged(newEmail))),
            onConfirm = ChangeEmailConfirm(newEmail, showChangeEmailDialog),
            onDismiss = CloseChangeEmailDialog(showChangeEmailDialog)
        )
    }
    // isPassword masks both fields, the old password as well as the new one.
    if (showChangePasswordDialog.value) {
        SettingsDialog(
            title = stringResource(R.string.settings_change_password),
            fields = listOf(
                Triple(stringResource(R.string.settings_old_password), oldPassword, OldPasswordChanged(oldPassword)),
                Triple(stringResource(R.string.settings_new_password), newPassword, NewPasswordChanged(newPassword))
            ),
            onConfirm = ChangePasswordConfirm(oldPassword, newPassword, showChangePasswordDialog),
            onDismiss = CloseChangePasswordDialog(showChangePasswordDialog),
            isPassword = true
        )
    }
}

// Строка настроек; без onClick — только текст
@Composable
private fun SettingsRow(title: String, onClick: (() -> Unit)?) {
    // The clickable modifier is added only when onClick exists, so the read-only row gets no
    // ripple and no click semantics.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White)
    ) {
        // weight(1f) gives the title the remaining width and pushes the arrow to the right edge.
        Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = title,
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.bodyLarge.copy(color = ProductCardTheme.primaryBlue)
            )
            if (onClick != null) Text(text = "→", color = ProductCardTheme.textMuted)
        }
    }
}

// Диалог с полями (подпись, состояние, обработчик ввода) и кнопками «Сохранить» / «Отмена»
@Composable
private fun SettingsDialog(
    title: String,
    fields: List<Triple<String, MutableState<String>, (String) -> Unit>>,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    isPassword: Boolean = false
) {
    // Tapping outside or pressing back calls onDismiss, the same handler as the Cancel button.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The field shows value.value and sends every keystroke to onChange, so the text
                // stays unchanged unless that handler writes into the state.
                fields.forEach { (label, value, onChange) ->
                    OutlinedTextField(
                        value = value.value,
                        onValueChange = onChange,
                        label = { Text(label) },
                        singleLine = true,
                        visualTransformation = if (isPassword) PasswordVisualTransformation() else VisualTransformation.None
                    )
                }
            }
        },
        confirmButton = { TextButton(onClick = onConfirm) { Text(stringResource(R.string.settings_save)) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.settings_cancel)) } }
    )
}
