/*
 * Renders a login form that signs a user in through the view model and offers a link that switches
 * to registration. The caller owns the email, password and register-flag states, so typed text and
 * the register switch live outside this composable. Only password visibility is kept locally.
 * Tapping the login button trims both fields, saves the trimmed username in the shared preferences
 * under CURRENT_USER_KEY, then passes both values to viewModel.login. The isLoading state, read on
 * each recomposition, disables the button and swaps its label for a spinner while it is true.
 */
package by.cyleza.marketplace.presentation.ui.profile

import android.content.SharedPreferences
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import by.cyleza.marketplace.R
import by.cyleza.marketplace.presentation.ui.theme.ProductCardTheme
import by.cyleza.marketplace.presentation.viewmodels.ProfileViewModel

/**
 * Reads isLoading and both text states, so a change to any of them recomposes the form. Edits are
 * written back through the same MutableState objects the caller passed in, so the caller sees
 * every keystroke.
 */
@Composable
internal fun ProfileCardContent(
    loginEmail: MutableState<String>,
    loginPassword: MutableState<String>,
    isLoading: State<Boolean>,
    prefs: SharedPreferences,
    viewModel: ProfileViewModel,
    showRegister: MutableState<Boolean>
) {
    // Children are stacked from the top and aligned to the start, with 24 dp of padding on every
    // side; only the title overrides this by centering itself.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = stringResource(R.string.profile_login),
            style = MaterialTheme.typography.titleLarge.copy(
                color = ProductCardTheme.primaryBlue,
                fontWeight = FontWeight.W700
            ),
            modifier = Modifier.align(Alignment.CenterHorizontally)
        )

        Spacer(modifier = Modifier.height(20.dp))

        // Each keystroke goes straight into loginEmail unchanged. Trimming happens only when the
        // login button is tapped.
        OutlinedTextField(
            value = loginEmail.value,
            onValueChange = { loginEmail.value = it },
            label = { Text(stringResource(R.string.profile_login_hint)) },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = ProductCardTheme.primaryBlue,
                unfocusedTextColor = ProductCardTheme.primaryBlue,
                focusedBorderColor = ProductCardTheme.accentGold,
                unfocusedBorderColor = ProductCardTheme.borderColor
            )
        )

        Spacer(modifier = Modifier.height(16.dp))

        // Held with remember, so it survives recomposition but starts hidden again whenever the
        // form leaves and reenters composition.
        var showPassword by remember { mutableStateOf(false) }
        // Masking is controlled only by showPassword. When it is false,
        // PasswordVisualTransformation hides the characters on screen while loginPassword still
        // holds the real text.
        OutlinedTextField(
            value = loginPassword.value,
            onValueChange = { loginPassword.value = it },
            label = { Text(stringResource(R.string.profile_password_hint)) },
            modifier = Modifier.fillMaxWidth(),
            trailingIcon = {
                IconButton(onClick = { showPassword = !showPassword }) {
                    // Icon and description both follow showPassword. When it is true, the text is
                    // visible and the description offers to hide it; when false, it offers to show
                    // it.
                    Icon(
                        imageVector = if (showPassword) Icons.Default.Check
                        else Icons.Default.CheckCircle,
                        contentDescription = if (showPassword) "Hide password" else "Show password",
                        tint = ProductCardTheme.accentGold
                    )
                }
            },
            visualTransformation = if (showPassword) VisualTransformation.None
            else PasswordVisualTransformation(),
            singleLine = true,
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = ProductCardTheme.primaryBlue,
                unfocusedTextColor = ProductCardTheme.primaryBlue,
                focusedBorderColor = ProductCardTheme.accentGold,
                unfocusedBorderColor = ProductCardTheme.borderColor
            )
        )

        Spacer(modifier = Modifier.height(16.dp))

        // On click, the trimmed username is written to the preferences before login is called.
        // apply() commits the edit asynchronously, so the click does not wait on disk. The button
        // is enabled only when nothing is loading and both fields hold at least one character of
        // untrimmed text.
        Button(
            onClick = {
                val username = loginEmail.value.trim()
                val password = loginPassword.value.trim()
                prefs.edit().putString(CURRENT_USER_KEY, username).apply()
                viewModel.login(username, password)
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = !isLoading.value && loginEmail.value.isNotEmpty() && loginPassword.value.isNotEmpty(),
            shape = RoundedCornerShape(14.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = ProductCardTheme.accentGold,
                contentColor = Color(0xFF1A1A1A)
            )
        ) {
            // While loading, the label is replaced by a 16 dp spinner drawn in the same dark color
            // as the text.
            if (isLoading.value) {
                CircularProgressIndicator(
                    modifier = Modifier.size(16.dp),
                    color = Color(0xFF1A1A1A),
                    strokeWidth = 2.dp
                )
            } else {
                Text(
                    text = stringResource(R.string.profile_login_button),
                    style = MaterialTheme.typography.labelLarge.copy(
                        fontWeight = FontWeight.W600
                    )
                )
            }
        }

        Spacer(modifier = Modifier.height(12.dp))

        Text(
            text = stringResource(R.string.profile_forgot_password),
            style = MaterialTheme.typography.bodyMedium.copy(
                color = ProductCardTheme.primaryBlue
            ),
            modifier = Modifier
                .fillMaxWidth()
                .clickable { }
                .padding(vertical = 8.dp),
            textAlign = TextAlign.Center
        )

        // Separates the login section from the registration link, with 16 dp of space above and
        // below.
        Divider(modifier = Modifier.padding(vertical = 16.dp), color = ProductCardTheme.borderColor)

        // Sets the caller's showRegister flag to true. This form never sets it back to false, so
        // returning to login is left to whoever owns the flag.
        Text(
            text = stringResource(R.string.profile_register),
            style = MaterialTheme.typography.titleMedium.copy(
                color = ProductCardTheme.primaryBlue,
                fontWeight = FontWeight.W700
            ),
            modifier = Modifier
                .fillMaxWidth()
                .clickable { showRegister.value = true }
                .padding(vertical = 12.dp),
            textAlign = TextAlign.Center
        )
    }
}
