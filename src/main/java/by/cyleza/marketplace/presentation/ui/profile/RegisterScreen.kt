package by.cyleza.marketplace.presentation.ui.profile

import android.content.Context
import android.util.Patterns
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import by.cyleza.marketplace.R
import by.cyleza.marketplace.data.models.RegisterRequest
import by.cyleza.marketplace.data.models.User
import by.cyleza.marketplace.di.AppModule
import by.cyleza.marketplace.presentation.ui.theme.ProductCardTheme
import by.cyleza.marketplace.presentation.viewmodels.BaseState
import by.cyleza.marketplace.presentation.viewmodels.RegisterViewModel

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RegisterScreen(
    onLoginClick: () -> Unit,
    onRegisterSuccess: (User) -> Unit,
    viewModel: RegisterViewModel = viewModel(
        factory = object : ViewModelProvider.Factory {
            // The factory builds a RegisterViewModel whatever modelClass is asked for. The cast
            // holds only because this screen requests that type.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return RegisterViewModel(
                    AppModule.provideRegisterUseCase(),
                    AppModule.provideTokenManager()
                ) as T
            }
        }
    )
) {
    val context = LocalContext.current
    val isLoading by viewModel.isLoading.collectAsState()
    val registerState by viewModel.registerState.collectAsState()
    
    // An empty string means no type has been chosen yet. The only value compared against in this
    // screen is "vendor".
    var userType by remember { mutableStateOf("") }
    var country by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var confirmPassword by remember { mutableStateOf("") }
    var companyName by remember { mutableStateOf("") }
    var contactPerson by remember { mutableStateOf("") }
    var phone by remember { mutableStateOf("") }
    var legalAddress by remember { mutableStateOf("") }
    var bankDetails by remember { mutableStateOf("") }
    
    var inn by remember { mutableStateOf("") }
    var kpp by remember { mutableStateOf("") }
    var unp by remember { mutableStateOf("") }
    var businessLicense by remember { mutableStateOf("") }
    var wechat by remember { mutableStateOf("") }
    var agreeTerms by remember { mutableStateOf(false) }
    
    var emailError by remember { mutableStateOf<String?>(null) }
    var passwordError by remember { mutableStateOf<String?>(null) }
    var confirmPasswordError by remember { mutableStateOf<String?>(null) }
    var companyNameError by remember { mutableStateOf<String?>(null) }
    var innError by remember { mutableStateOf<String?>(null) }
    var unpError by remember { mutableStateOf<String?>(null) }
    var businessLicenseError by remember { mutableStateOf<String?>(null) }
    var kppError by remember { mutableStateOf<String?>(null) }
    var phoneError by remember { mutableStateOf<String?>(null) }
    var termsError by remember { mutableStateOf<String?>(null) }

    // Keyed on the state value, so the effect fires once per new state. A Success whose data is
    // not a User is ignored and the screen stays open.
    LaunchedEffect(registerState) {
        if (registerState is BaseState.Success<*>) {
            val user = (registerState as BaseState.Success<*>).data as? User
            if (user != null) {
                onRegisterSuccess(user)
            }
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.profile_register_title)) },
                navigationIcon = {
                    IconButton(onClick = onLoginClick) {
                        Icon(
                            Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = stringResource(R.string.profile_back_to_login)
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = ProductCardTheme.lightBg
                )
            )
        }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .background(ProductCardTheme.lightBg)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(24.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White),
                elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
            ) {

                Column(
                    modifier = Modifier.padding(24.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    // Changing the user type clears the country. A vendor must then pick a country
                    // again before the tax fields appear.
                    RegisterUserTypeSelector(
                        userType = userType,
                        onUserTypeChange = {
                            userType = it
                            country = ""
                        },
                        isLoading = isLoading,
                        context = context
                    )

                    if (userType == "vendor") {
                        RegisterCountrySpecificFields(
                            userType = userType,
                            country = country,
                            onCountryChange = {
                                country = it
                                inn = ""
                                unp = ""
                                businessLicense = ""
                                kpp = ""
                            },
                            isLoading = isLoading,
                            context = context,
                            companyName = companyName,
                            onCompanyNameChange = { companyName = it },
                            companyNameError = companyNameError,
                            inn = inn,
                            onInnChange = { inn = it },
                            innError = innError,
                            kpp = kpp,
                            onKppChange = { kpp = it },
                            kppError = kppError,
                            unp = unp,
                            onUnpChange = { unp = it },
                            unpError = unpError,
                            businessLicense = businessLicense,
                            onBusinessLicenseChange = { businessLicense = it },
                            businessLicenseError = businessLicenseError,
                            wechat = wechat,
                            onWechatChange = { wechat = it }
                        )
                    }

                    if (userType == "vendor") {
                        // The address, bank details and contact person fields get a constant null
                        // error, so they never show a validation message.
                        RegisterVendorFields(
                            legalAddress = legalAddress,
                            onLegalAddressChange = { legalAddress = it },
                            legalAddressError = null,
                            bankDetails = bankDetails,
                            onBankDetailsChange = { bankDetails = it },
                            bankDetailsError = null,
                            contactPerson = contactPerson,
                            onContactPersonChange = { contactPerson = it },
                            contactPersonError = null,
                            phone = phone,
                            onPhoneChange = { phone = it },
                            phoneError = phoneError,
                            isLoading = isLoading,
                            context = context
                        )
                    }

                    RegisterCommonFields(
                        email = email,
                        onEmailChange = { email = it },
                        emailError = emailError,
                        password = password,
                        onPasswordChange = { password = it },
                        passwordError = passwordError,
                        confirmPassword = confirmPassword,
                        onConfirmPasswordChange = { confirmPassword = it },
                        confirmPasswordError = confirmPasswordError,
                        agreeTerms = agreeTerms,
                        onAgreeTermsChange = { agreeTerms = it },
                        termsError = termsError,
                        isLoading = isLoading,
                        context = context
                    )

                    RegisterSubmitButton(
                        isLoading = isLoading,
                        onClick = {
                            handleRegister(
                                context = context,
                                viewModel = viewModel,
                                emailError = { emailError = it },
                                passwordError = { passwordError = it },
                                confirmPasswordError = { confirmPasswordError = it },
                                companyNameError = { companyNameError = it },
                                innError = { innError = it },
                                unpError = { unpError = it },
                                businessLicenseError = { businessLicenseError = it },
                                kppError = { kppError = it },
                                phoneError = { phoneError = it },
                                termsError = { termsError = it },
                                email = email,
                                password = password,
                                confirmPassword = confirmPassword,
                                agreeTerms = agreeTerms,
                                userType = userType,
                                country = country,
                                companyName = companyName,
                                phone = phone,
                                inn = inn,
                                kpp = kpp,
                                unp = unp,
                                businessLicense = businessLicense,
                                legalAddress = legalAddress,
                                bankDetails = bankDetails,
                                contactPerson = contactPerson,
                                wechat = wechat
                            )
                        }
                    )

                    // Disabled while a request is in flight, so the user cannot leave the screen
                    // mid-registration through this button.
                    TextButton(
                        onClick = onLoginClick,
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !isLoading
                    ) {
                        Text(
                            stringResource(R.string.profile_have_account),
                            color = ProductCardTheme.textMuted
                        )
                    }
                }
            }
        }
    }
}

private fun handleRegister(
    context: Context,
    viewModel: RegisterViewModel,
    emailError: (String?) -> Unit,
    passwordError: (String?) -> Unit,
    confirmPasswordError: (String?) -> Unit,
    companyNameError: (String?) -> Unit,
    innError: (String?) -> Unit,
    unpError: (String?) -> Unit,
    businessLicenseError: (String?) -> Unit,
    kppError: (String?) -> Unit,
    phoneError: (String?) -> Unit,
    termsError: (String?) -> Unit,
    email: String,
    password: String,
    confirmPassword: String,
    agreeTerms: Boolean,
    userType: String,
    country: String,
    companyName: String,
    phone: String,
    inn: String,
    kpp: String,
    unp: String,
    businessLicense: String,
    legalAddress: String,
    bankDetails: String,
    contactPerson: String,
    wechat: String
) {
    // All errors are cleared before checking, so after each submit only the first failing check
    // shows a message.
    emailError(null)
    passwordError(null)
    confirmPasswordError(null)
    companyNameError(null)
    innError(null)
    unpError(null)
    businessLicenseError(null)
    kppError(null)
    phoneError(null)
    termsError(null)

    // Blank input is rejected before the pattern match, so an empty field reports the same email
    // error as a malformed address.
    if (email.isBlank() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
        emailError(context.getString(R.string.profile_error_email))
        return
    }

    // The length here counts UTF-16 chars, so the minimum is 6 chars, not 6 visible characters.
    if (password.length < 6) {
        passwordError(context.getString(R.string.profile_password_min_length))
        return
    }

    // The match is checked only after the length check, so a short password reports the length
    // error first.
    if (password != confirmPassword) {
        confirmPasswordError(context.getString(R.string.profile_error_passwords_match))
        return
    }

    if (!agreeTerms) {
        termsError(context.getString(R.string.profile_terms_required))
        return
    }

    // With no user type picked, submit does nothing and no error is shown. The selector is the
    // only way to set this value.
    if (userType.isBlank()) {
        return
    }

    if (userType == "vendor") {
        // A vendor without a chosen country also returns silently, because no error slot exists
        // for the country field.
        if (country.isBlank()) {
            return
        }

        if (companyName.isBlank()) {
            companyNameError(context.getString(R.string.profile_error_required))
            return
        }

        if (phone.isBlank()) {
            phoneError(context.getString(R.string.profile_error_required))
            return
        }

        // Countries other than RU, BY and CN get no identifier check and pass straight to
        // registration.
        when (country) {
            "RU" -> {
                // The INN must be 10 to 12 digits. Both "7701234567" with 10 digits and an
                // 11-digit value pass the pattern.
                if (inn.isBlank() || !inn.matches(Regex("^\\d{10,12}$"))) {
                    innError(context.getString(R.string.profile_error_inn))
                    return
                }
                // The KPP is optional for RU, but if it is filled in it must be exactly 9 digits.
                if (kpp.isNotBlank() && !kpp.matches(Regex("^\\d{9}$"))) {
                    kppError(context.getString(R.string.profile_error_kpp))
                    return
                }
            }
            "BY" -> {
                // The UNP is required for BY and must be exactly 9 digits.
                if (unp.isBlank() || !unp.matches(Regex("^\\d{9}$"))) {
                    unpError(context.getString(R.string.profile_error_unp))
                    return
                }
            }
            "CN" -> {
                if (businessLicense.isBlank()) {
                    businessLicenseError(context.getString(R.string.profile_error_required))
                    return
                }
                // For CN vendors the company name must not contain Cyrillic letters or CJK
                // ideographs in the range 4E00 to 9FFF. "Acme Trading" passes, while a name with
                // any Chinese or Russian letter is rejected.
                if (companyName.isNotBlank() && companyName.matches(Regex(".*[А-Яа-яЁё\\u4e00-\\u9fff].*"))) {
                    companyNameError(context.getString(R.string.profile_error_company_name_latin))
                    return
                }
            }
        }
    }

    // Every vendor-only field is sent as null for other user types. Legal address, bank details
    // and contact person go out exactly as typed, even when blank, because no check above covers
    // them.
    viewModel.register(
        RegisterRequest(
            email = email,
            password = password,
            userType = userType,
            country = if (userType == "vendor") country else null,
            companyName = if (userType == "vendor") companyName else null,
            inn = when {
                // The single inn field of the request carries a different identifier per country:
                // the INN for RU, the UNP for BY and the business licence for CN. Keep this
                // mapping in step with the country checks above.
                userType == "vendor" && country == "RU" -> inn
                userType == "vendor" && country == "BY" -> unp
                userType == "vendor" && country == "CN" -> businessLicense
                else -> null
            },
            kpp = if (userType == "vendor" && country == "RU") kpp else null,
            legalAddress = if (userType == "vendor") legalAddress else null,
            bankDetails = if (userType == "vendor") bankDetails else null,
            contactPerson = if (userType == "vendor") contactPerson else null,
            phone = if (userType == "vendor") phone else null,
            wechat = if (userType == "vendor" && country == "CN") wechat else null,
            agreeTerms = agreeTerms
        )
    )
}
