/*
 * Renders the registration form as a Compose column in which every input reads and writes a
 * MutableState handed in by the caller, so the caller owns the form data and sees each edit at
 * once. The user type decides the layout: only the exact value "vendor" reveals the company block,
 * and inside it the exact country code "RU", "BY" or "CN" picks which tax identifier fields
 * appear. Edits go through small top-level factories that return the change and click lambdas, and
 * those paired with an error state null that error on input. No code here sets an error; each
 * error is only read for display and cleared. The loading state disables the register button,
 * which receives every field and error state, and registerState picks the success or error card
 * shown under the login link.
 */
package by.cyleza.marketplace.presentation.ui.profile

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.res.stringResource

import by.cyleza.marketplace.R
import by.cyleza.marketplace.presentation.ui.theme.ProductCardTheme
import by.cyleza.marketplace.presentation.viewmodels.BaseState
import by.cyleza.marketplace.presentation.viewmodels.RegisterViewModel

/**
 * Holds references to the caller's states rather than plain values, so every read inside invoke
 * happens during composition and Compose recomposes the form when any of them changes. Only
 * isLoading and registerState are read-only State. The context and model are passed straight to
 * registerClick and are not used anywhere else here.
 */
internal class RegisterFormColumnContent(
    private val userType: MutableState<String>,
    private val country: MutableState<String>,
    private val email: MutableState<String>,
    private val companyName: MutableState<String>,
    private val companyNameError: MutableState<String?>,
    private val contactPerson: MutableState<String>,
    private val phone: MutableState<String>,
    private val phoneError: MutableState<String?>,
    private val legalAddress: MutableState<String>,
    private val bankDetails: MutableState<String>,
    private val inn: MutableState<String>,
    private val innError: MutableState<String?>,
    private val kpp: MutableState<String>,
    private val kppError: MutableState<String?>,
    private val unp: MutableState<String>,
    private val unpError: MutableState<String?>,
    private val businessLicense: MutableState<String>,
    private val businessLicenseError: MutableState<String?>,
    private val wechat: MutableState<String>,
    private val password: MutableState<String>,
    private val passwordError: MutableState<String?>,
    private val confirmPassword: MutableState<String>,
    private val confirmPasswordError: MutableState<String?>,
    private val emailError: MutableState<String?>,
    private val agreeTerms: MutableState<Boolean>,
    private val termsError: MutableState<String?>,
    private val isLoading: State<Boolean>,
    private val context: android.content.Context,
    private val model: RegisterViewModel,
    private val onLoginClick: () -> Unit,
    private val registerState: State<BaseState?>
) {

    // Called like a function through operator invoke. It draws the whole form top to bottom in a
    // fixed order. The vendor block between the email and password fields is composed only while
    // the user type is "vendor", so its fields leave the tree entirely instead of being hidden.
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(24.dp)
        ) {
            Text(
                text = stringResource(R.string.profile_register_account),
                style = MaterialTheme.typography.titleLarge.copy(
                    color = ProductCardTheme.primaryBlue,
                    fontWeight = FontWeight.W700
                ),
                modifier = Modifier.align(Alignment.CenterHorizontally)
            )
            Spacer(modifier = Modifier.height(20.dp))
            // Free-text user type. Typing here goes through userTypeChange, which also empties
            // country on every keystroke. A vendor who edits this field therefore loses the
            // selected country, and the tax fields vanish until a country is chosen again. Any
            // text other than exactly "customer" or "vendor" selects neither chip and shows no
            // vendor block.
            OutlinedTextField(
                value = userType.value,
                onValueChange = userTypeChange(userType, country),
                label = { Text(stringResource(R.string.profile_user_type)) },
                placeholder = { Text(stringResource(R.string.profile_user_type_hint)) },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                colors = outlinedColors()
            )
            Spacer(modifier = Modifier.height(8.dp))
            // Both chips split the row width equally through weight(1f).
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Selected only for the exact lowercase value. The click goes through the same
                // reset as typing, so choosing customer also empties country: a vendor with
                // country "BY" becomes a customer with country cleared.
                FilterChip(
                    selected = userType.value == "customer",
                    onClick = customerChipClick(userType, country),
                    label = { Text("Customer") },
                    modifier = Modifier.weight(1f),
                    colors = chipColors(),
                )
                // Unlike the customer chip, this leaves country alone. Coming from customer,
                // country is already cleared by that path. Clicking vendor again while already
                // vendor keeps the chosen country.
                FilterChip(
                    selected = userType.value == "vendor",
                    onClick = vendorChipClick(userType),
                    label = { Text("Vendor") },
                    modifier = Modifier.weight(1f),
                    colors = chipColors()
                )
            }
            Spacer(modifier = Modifier.height(16.dp))
            // The supporting text and the error outline both follow emailError. emailChange only
            // writes the text, and unlike the checked fields it does not touch emailError.
            OutlinedTextField(
                value = email.value,
                onValueChange = emailChange(email),
                label = { Text(stringResource(R.string.profile_email)) },
                modifier = Modifier.fillMaxWidth(),
                supportingText = { emailError.value?.let { Text(it) } },
                isError = emailError.value != null,
                singleLine = true,
                colors = outlinedColors()
            )
            Spacer(modifier = Modifier.height(12.dp))
            // An exact, case-sensitive match. The states used inside keep their values while this
            // block is not composed, because leaving it does not reset them.
            if (userType.value == "vendor") {
                // Country can also be typed freely. Only text exactly equal to one of the chip
                // codes selects a chip or shows tax fields, so "ru" or "Russia" shows neither.
                OutlinedTextField(
                    value = country.value,
                    onValueChange = countryChange(country),
                    label = { Text(stringResource(R.string.profile_country)) },
                    placeholder = { Text(stringResource(R.string.profile_country_hint)) },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                    colors = outlinedColors()
                )
                Spacer(modifier = Modifier.height(8.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Pairs of stored code and localized label. The code, not the label, is
                    // written into country and matched by the when below. Clicking the already
                    // selected chip writes the same code again, so a chip never deselects.
                    listOf(
                        "RU" to stringResource(R.string.profile_country_ru),
                        "BY" to stringResource(R.string.profile_country_by),
                        "CN" to stringResource(R.string.profile_country_cn)
                    ).forEach { (code, label) ->
                        FilterChip(
                            selected = country.value == code,
                            onClick = countryChipClick(country, code),
                            label = { Text(label) },
                            modifier = Modifier.weight(1f),
                            colors = chipColors()
                        )
                    }
                }
                Spacer(modifier = Modifier.height(12.dp))
                // Clears companyNameError on each keystroke through checkedTextChange. Phone, the
                // tax fields and both passwords follow the same pattern.
                OutlinedTextField(
                    value = companyName.value,
                    onValueChange = companyNameChange(companyName, companyNameError),
                    label = { Text(stringResource(R.string.profile_company_name)) },
                    placeholder = { Text(stringResource(R.string.profile_company_name_hint)) },
                    modifier = Modifier.fillMaxWidth(),
                    supportingText = { companyNameError.value?.let { Text(it) } },
                    isError = companyNameError.value != null,
                    singleLine = true,
                    colors = outlinedColors()
                )
                Spacer(modifier = Modifier.height(12.dp))
                // Has no error state and no error display. Legal address, bank details and WeChat
                // work the same way.
                OutlinedTextField(
                    value = contactPerson.value,
                    onValueChange = contactPersonChange(contactPerson),
                    label = { Text(stringResource(R.string.profile_contact_person)) },
                    placeholder = { Text(stringResource(R.string.profile_contact_person_hint)) },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                    colors = outlinedColors()
                )
                Spacer(modifier = Modifier.height(12.dp))
                OutlinedTextField(
                    value = phone.value,
                    onValueChange = phoneChange(phone, phoneError),
                    label = { Text(stringResource(R.string.profile_phone)) },
                    placeholder = { Text(stringResource(R.string.profile_phone_hint)) },
                    modifier = Modifier.fillMaxWidth(),
                    supportingText = { phoneError.value?.let { Text(it) } },
                    isError = phoneError.value != null,
                    singleLine = true,
                    colors = outlinedColors()
                )
                Spacer(modifier = Modifier.height(12.dp))
                // Not singleLine, so this field and bank details below accept line breaks and grow
                // with their text.
                OutlinedTextField(
                    value = legalAddress.value,
                    onValueChange = legalAddressChange(legalAddress),
                    label = { Text(stringResource(R.string.profile_legal_address)) },
                    placeholder = { Text(stringResource(R.string.profile_legal_address_hint)) },
                    modifier = Modifier.fillMaxWidth(),
                    colors = outlinedColors()
                )
                Spacer(modifier = Modifier.height(12.dp))
                OutlinedTextField(
                    value = bankDetails.value,
                    onValueChange = bankDetailsChange(bankDetails),
                    label = { Text(stringResource(R.string.profile_bank_details)) },
                    placeholder = { Text(stringResource(R.string.profile_bank_details_hint)) },
                    modifier = Modifier.fillMaxWidth(),
                    colors = outlinedColors()
                )
                Spacer(modifier = Modifier.height(12.dp))
                // Tax identifiers depend on the vendor's country
                when (country.value) {
                    "RU" -> {
                        // RU shows two fields, inn then kpp, each with its own error. Switching
                        // country away does not clear inn or kpp, so their text is still in state
                        // when RU is picked again.
                        OutlinedTextField(
                            value = inn.value,
                            onValueChange = innChange(inn, innError),
                            label = { Text(stringResource(R.string.profile_inn)) },
                            placeholder = { Text(stringResource(R.string.profile_inn_hint)) },
                            modifier = Modifier.fillMaxWidth(),
                            supportingText = { innError.value?.let { Text(it) } },
                            isError = innError.value != null,
                            singleLine = true,
                            colors = outlinedColors()
                        )
                        Spacer(modifier = Modifier.height(12.dp))
                        OutlinedTextField(
                            value = kpp.value,
                            onValueChange = kppChange(kpp, kppError),
                            label = { Text(stringResource(R.string.profile_kpp)) },
                            placeholder = { Text(stringResource(R.string.profile_kpp_hint)) },
                            modifier = Modifier.fillMaxWidth(),
                            supportingText = { kppError.value?.let { Text(it) } },
                            isError = kppError.value != null,
                            singleLine = true,
                            colors = outlinedColors()
                        )
                    }
                    "BY" -> {
                        // BY shows only unp, with its own error display.
                        OutlinedTextField(
                            value = unp.value,
                            onValueChange = unpChange(unp, unpError),
                            label = { Text(stringResource(R.string.profile_unp)) },
                            placeholder = { Text(stringResource(R.string.profile_unp_hint)) },
                            modifier = Modifier.fillMaxWidth(),
                            supportingText = { unpError.value?.let { Text(it) } },
                            isError = unpError.value != null,
                            singleLine = true,
                            colors = outlinedColors()
                        )
                    }
                    "CN" -> {
                        // CN shows the business license with error display, and WeChat below
                        // without one. Any other country value, including the cleared one after a
                        // user type change, takes no branch and shows no tax field.
                        OutlinedTextField(
                            value = businessLicense.value,
                            onValueChange = businessLicenseChange(businessLicense, businessLicenseError),
                            label = { Text(stringResource(R.string.profile_business_license)) },
                            placeholder = { Text(stringResource(R.string.profile_business_license_hint)) },
                            modifier = Modifier.fillMaxWidth(),
                            supportingText = { businessLicenseError.value?.let { Text(it) } },
                            isError = businessLicenseError.value != null,
                            singleLine = true,
                            colors = outlinedColors()
                        )
                        Spacer(modifier = Modifier.height(12.dp))
                        OutlinedTextField(
                            value = wechat.value,
                            onValueChange = wechatChange(wechat),
                            label = { Text(stringResource(R.string.profile_wechat)) },
                            placeholder = { Text(stringResource(R.string.profile_wechat_hint)) },
                            modifier = Modifier.fillMaxWidth(),
                            singleLine = true,
                            colors = outlinedColors()
                        )
                    }
                }
                // When no country branch matches, this spacer stacks with the one before the when.
                // That gives 12.dp + 12.dp = 24.dp between bank details and password, instead of
                // the usual 12.dp.
                Spacer(modifier = Modifier.height(12.dp))
            }

            // PasswordVisualTransformation changes only what is drawn, so password.value holds the
            // plain text.
            OutlinedTextField(
                value = password.value,
                onValueChange = passwordChange(password, passwordError),
                label = { Text(stringResource(R.string.profile_password)) },
                modifier = Modifier.fillMaxWidth(),
                supportingText = { passwordError.value?.let { Text(it) } },
                isError = passwordError.value != null,
                visualTransformation = PasswordVisualTransformation(),
                singleLine = true,
                colors = outlinedColors()
            )
            Spacer(modifier = Modifier.height(12.dp))
            // Clears only its own error on input. Nothing in this composable compares it with
            // password.
            OutlinedTextField(
                value = confirmPassword.value,
                onValueChange = confirmPasswordChange(confirmPassword, confirmPasswordError),
                label = { Text(stringResource(R.string.profile_confirm_password)) },
                placeholder = { Text(stringResource(R.string.profile_confirm_password_hint)) },
                modifier = Modifier.fillMaxWidth(),
                supportingText = { confirmPasswordError.value?.let { Text(it) } },
                isError = confirmPasswordError.value != null,
                visualTransformation = PasswordVisualTransformation(),
                singleLine = true,
                colors = outlinedColors()
            )
            Spacer(modifier = Modifier.height(16.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Writes through agreeTermsChange, which also clears termsError. The red label and
                // the message below disappear as soon as the box changes, in either direction.
                Checkbox(
                    checked = agreeTerms.value,
                    onCheckedChange = agreeTermsChange(agreeTerms, termsError),
                    colors = CheckboxDefaults.colors(
                        checkedColor = ProductCardTheme.accentGold,
                        uncheckedColor = ProductCardTheme.borderColor
                    )
                )
                // The label is a second toggle. termsClick negates agreeTerms at click time: false
                // becomes true and termsError is cleared, the same as tapping the box. The label
                // turns the theme error color while termsError is set.
                Text(
                    text = stringResource(R.string.profile_agree_terms_label),
                    style = MaterialTheme.typography.bodyMedium.copy(
                        color = if (termsError.value != null) MaterialTheme.colorScheme.error else ProductCardTheme.primaryBlue
                    ),
                    modifier = Modifier.clickable(onClick = termsClick(agreeTerms, termsError))
                )
            }
            // The message is composed only while termsError is non-null in this pass, which is
            // what the !! below depends on.
            if (termsError.value != null) {
                Text(
                    text = termsError.value!!,
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.padding(start = 8.dp)
                )
            }
            Spacer(modifier = Modifier.height(20.dp))
            // registerClick runs on every recomposition to build the click lambda. Its arguments
            // are positional: all error states first, then all input states. Adding a field means
            // adding its states to the constructor and to this list at the matching positions.
            Button(
                onClick = registerClick(
                    context, model, emailError, passwordError, confirmPasswordError,
                    companyNameError, innError, unpError, businessLicenseError,
                    kppError, phoneError, termsError,
                    email, password, confirmPassword, agreeTerms,
                    userType, country, companyName, phone,
                    inn, kpp, unp, businessLicense, legalAddress, bankDetails, contactPerson, wechat
                ),
                modifier = Modifier.fillMaxWidth(),
                enabled = !isLoading.value,
                shape = RoundedCornerShape(14.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = ProductCardTheme.accentGold,
                    contentColor = Color(0xFF1A1A1A)
                )
            ) {
                // While isLoading is true, the content swaps to a 20.dp spinner. Because enabled
                // is false at the same time, taps cannot reach the click handler.
                if (isLoading.value) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(20.dp),
                        strokeWidth = 2.dp
                    )
                } else {
                    Text(stringResource(R.string.profile_register_button))
                }
            }
            Spacer(modifier = Modifier.height(12.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    text = stringResource(R.string.profile_have_account),
                    style = MaterialTheme.typography.bodyMedium.copy(color = ProductCardTheme.textMuted)
                )
                // Only this login text is clickable, and it calls onLoginClick directly. clickable
                // comes before padding, so the 4.dp start gap is also part of the touch area.
                Text(
                    text = stringResource(R.string.profile_login_link),
                    style = MaterialTheme.typography.bodyMedium.copy(
                        color = ProductCardTheme.primaryBlue,
                        fontWeight = FontWeight.W700
                    ),
                    modifier = Modifier
                        .clickable { onLoginClick() }
                        .padding(start = 4.dp)
                )
            }
            // The star projection matches Success with any payload. Only the type is checked, and
            // the fixed success string is shown, not anything carried by the state. A null or any
            // other state shows no card.
            if (registerState.value is BaseState.Success<*>) {
                Spacer(modifier = Modifier.height(12.dp))
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(8.dp),
                    colors = CardDefaults.cardColors(containerColor = Color(0xFFE8F5E9))
                ) {
                    Text(
                        text = stringResource(R.string.profile_success),
                        color = Color(0xFF2E7D32),
                    )
                }
            }
            // Likewise, the card always shows the generic error string, never a message taken from
            // the state.
            if (registerState.value is BaseState.Error) {
                Spacer(modifier = Modifier.height(12.dp))
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(8.dp),
                    colors = CardDefaults.cardColors(containerColor = Color(0xFFFFEBEE))
                ) {
                    Text(
                        text = stringResource(R.string.profile_error),
                        color = Color(0xFFC62828),
                    )
                }
            }
        }
    }

    // Must be @Composable because OutlinedTextFieldDefaults.colors is composable and fills in the
    // remaining colors from the current MaterialTheme. Only the two border colors are overridden.
    @Composable
    private fun outlinedColors(): TextFieldColors = OutlinedTextFieldDefaults.colors(
        focusedBorderColor = ProductCardTheme.accentGold,
        unfocusedBorderColor = ProductCardTheme.borderColor
    )

    // Selected chips get the gold accent at 0.2f alpha behind a blue label. Unselected colors come
    // from the FilterChip defaults.
    @Composable
    private fun chipColors() = FilterChipDefaults.filterChipColors(
        selectedContainerColor = ProductCardTheme.accentGold.copy(alpha = 0.2f),
        selectedLabelColor = ProductCardTheme.primaryBlue
    )
}

// Обработчики полей формы. Поле со своей ошибкой снимает её при вводе.
private fun textChange(value: MutableState<String>): (String) -> Unit = { value.value = it }

/**
 * Each call builds a new lambda. Because these factories run during composition, every
 * recomposition gives the field a fresh handler bound to the same states.
 */
private fun checkedTextChange(value: MutableState<String>, error: MutableState<String?>): (String) -> Unit = {
    value.value = it
    error.value = null
}

/**
 * Shared by the user type field and the customer chip. For example, typing into the field while
 * country is "CN" also clears country, so the CN fields drop out on the same change.
 */
private fun userTypeChange(userType: MutableState<String>, country: MutableState<String>): (String) -> Unit = {
    userType.value = it
    country.value = ""
}

/**
 * Builds the userTypeChange lambda and invokes it right away with "customer", so the chip and the
 * text field share one reset path.
 */
private fun customerChipClick(userType: MutableState<String>, country: MutableState<String>): () -> Unit =
    { userTypeChange(userType, country)("customer") }

/**
 * Writes only userType; country keeps whatever value it already has.
 */
private fun vendorChipClick(userType: MutableState<String>): () -> Unit = { userType.value = "vendor" }

/**
 * code is captured per chip. A repeated click writes the same code again, so selection never
 * toggles off.
 */
private fun countryChipClick(country: MutableState<String>, code: String): () -> Unit = { country.value = code }

/**
 * These wrappers have no error state; each is just textChange bound to its own state.
 */
private fun emailChange(email: MutableState<String>) = textChange(email)
private fun countryChange(country: MutableState<String>) = textChange(country)
private fun contactPersonChange(contactPerson: MutableState<String>) = textChange(contactPerson)
private fun legalAddressChange(legalAddress: MutableState<String>) = textChange(legalAddress)
private fun bankDetailsChange(bankDetails: MutableState<String>) = textChange(bankDetails)
private fun wechatChange(wechat: MutableState<String>) = textChange(wechat)
/**
 * All eight wrappers from here down share checkedTextChange, so any of them stores the text and
 * nulls its paired error in one change event.
 */
private fun companyNameChange(v: MutableState<String>, e: MutableState<String?>) = checkedTextChange(v, e)
private fun phoneChange(v: MutableState<String>, e: MutableState<String?>) = checkedTextChange(v, e)
private fun innChange(v: MutableState<String>, e: MutableState<String?>) = checkedTextChange(v, e)
private fun kppChange(v: MutableState<String>, e: MutableState<String?>) = checkedTextChange(v, e)
private fun unpChange(v: MutableState<String>, e: MutableState<String?>) = checkedTextChange(v, e)
private fun businessLicenseChange(v: MutableState<String>, e: MutableState<String?>) = checkedTextChange(v, e)
private fun passwordChange(v: MutableState<String>, e: MutableState<String?>) = checkedTextChange(v, e)
private fun confirmPasswordChange(v: MutableState<String>, e: MutableState<String?>) = checkedTextChange(v, e)

/**
 * Used by the checkbox directly and through termsClick. termsError is nulled on any change,
 * unchecking included.
 */
private fun agreeTermsChange(agreeTerms: MutableState<Boolean>, termsError: MutableState<String?>): (Boolean) -> Unit = {
    agreeTerms.value = it
    termsError.value = null
}

/**
 * Reads agreeTerms.value when the click happens, not when the lambda is built. The toggle
 * therefore flips the current value even if this lambda was created before the last state change.
 */
private fun termsClick(agreeTerms: MutableState<Boolean>, termsError: MutableState<String?>): () -> Unit =
    { agreeTermsChange(agreeTerms, termsError)(!agreeTerms.value) }
