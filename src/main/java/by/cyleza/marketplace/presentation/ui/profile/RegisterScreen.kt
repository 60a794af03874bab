/*
 * Registration screen that keeps every form field and its error message as remembered Compose
 * state and shows them in a scrolling white card. On submit, registerClick reads the current field
 * values and passes them, with error-setter lambdas, to handleRegister. handleRegister clears all
 * errors, checks the fields in a fixed order and stops at the first failure, then builds a
 * RegisterRequest for viewModel.register. Accounts whose type is "vendor" get extra checks chosen
 * by country code. A LaunchedEffect watches registerState and passes a successful User to
 * onRegisterSuccess.
 */
package by.cyleza.marketplace.presentation.ui.profile

import android.content.Context
import android.util.Patterns
import androidx.compose.foundation.background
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
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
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

/**
 * Stateless toward callers apart from its two callbacks: onLoginClick serves both the back arrow
 * and whatever the form content wires to it, and onRegisterSuccess receives the created User.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RegisterScreen(
    onLoginClick: () -> Unit,
    onRegisterSuccess: (User) -> Unit,
    viewModel: RegisterViewModel = viewModel(
        factory = object : ViewModelProvider.Factory {
            // The cast is unchecked because create must return T, yet this factory builds a
            // RegisterViewModel whatever modelClass is requested.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                // Dependencies come from AppModule, so a test can supply its own viewModel
                // argument instead of using this factory.
                return RegisterViewModel(
                    AppModule.provideRegisterUseCase(),
                    AppModule.provideTokenManager()
                ) as T
            }
        }
    )
) {
    val context = LocalContext.current
    // collectAsState turns the view model flows into Compose state, so the screen recomposes when
    // loading or register state changes.
    val isLoading = viewModel.isLoading.collectAsState()
    val registerState = viewModel.registerState.collectAsState()
    
    // remember keeps these values across recompositions of this call only. userType starts empty,
    // and handleRegister sends nothing while it stays blank.
    val userType = remember { mutableStateOf("") }
    val country = remember { mutableStateOf("") }
    val email = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val confirmPassword = remember { mutableStateOf("") }
    val companyName = remember { mutableStateOf("") }
    val contactPerson = remember { mutableStateOf("") }
    val phone = remember { mutableStateOf("") }
    val legalAddress = remember { mutableStateOf("") }
    val bankDetails = remember { mutableStateOf("") }
    
    // These identifiers are used only for vendor accounts, and only the set that matches the
    // chosen country ends up in the request.
    val inn = remember { mutableStateOf("") }
    val kpp = remember { mutableStateOf("") }
    val unp = remember { mutableStateOf("") }
    val businessLicense = remember { mutableStateOf("") }
    val wechat = remember { mutableStateOf("") }
    // Starts unchecked, and handleRegister refuses to submit until it is true.
    val agreeTerms = remember { mutableStateOf(false) }
    
    // A null error means the field shows no message. handleRegister resets all ten to null before
    // each validation pass.
    val emailError = remember { mutableStateOf<String?>(null) }
    val passwordError = remember { mutableStateOf<String?>(null) }
    val confirmPasswordError = remember { mutableStateOf<String?>(null) }
    val companyNameError = remember { mutableStateOf<String?>(null) }
    val innError = remember { mutableStateOf<String?>(null) }
    val unpError = remember { mutableStateOf<String?>(null) }
    val businessLicenseError = remember { mutableStateOf<String?>(null) }
    val kppError = remember { mutableStateOf<String?>(null) }
    val phoneError = remember { mutableStateOf<String?>(null) }
    val termsError = remember { mutableStateOf<String?>(null) }

    // The effect restarts each time the state value changes. The as? cast ignores a Success whose
    // data is not a User, and clearState runs only after the user has been handed on.
    LaunchedEffect(registerState.value) {
        if (registerState.value is BaseState.Success<*>) {
            val user = (registerState.value as BaseState.Success<*>).data as? User
            if (user != null) {
                onRegisterSuccess(user)
                viewModel.clearState()
            }
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.profile_register_title)) },
                navigationIcon = {
                    IconButton(onClick = onLoginClick) {
                        // Closes this screen by the same path as the login link.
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
            // The card's content lambda has a ColumnScope receiver, and the form content is run
            // against it.
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(24.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White),
                elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
            ) {

                // RegisterFormColumnContent returns a function that is applied to the card's
                // ColumnScope. The MutableState holders themselves are passed, not their values,
                // so the form can both read and write them.
                RegisterFormColumnContent(
                    userType, country, email, companyName, companyNameError, contactPerson, phone, phoneError,
                    legalAddress, bankDetails, inn, innError, kpp, kppError, unp, unpError,
                    businessLicense, businessLicenseError, wechat, password, passwordError,
                    confirmPassword, confirmPasswordError, emailError, agreeTerms, termsError,
                    isLoading, context, viewModel, onLoginClick, registerState
                )(this)
            }
        }
    }
}

// Кнопка формы: читает состояния в момент нажатия и передаёт значения в handleRegister
internal fun registerClick(
    context: Context, viewModel: RegisterViewModel,
    emailError: MutableState<String?>, passwordError: MutableState<String?>, confirmPasswordError: MutableState<String?>,
    companyNameError: MutableState<String?>, innError: MutableState<String?>, unpError: MutableState<String?>,
    businessLicenseError: MutableState<String?>, kppError: MutableState<String?>, phoneError: MutableState<String?>,
    termsError: MutableState<String?>,
    email: MutableState<String>, password: MutableState<String>, confirmPassword: MutableState<String>,
    agreeTerms: MutableState<Boolean>, userType: MutableState<String>, country: MutableState<String>,
    companyName: MutableState<String>, phone: MutableState<String>, inn: MutableState<String>,
    kpp: MutableState<String>, unp: MutableState<String>, businessLicense: MutableState<String>,
    legalAddress: MutableState<String>, bankDetails: MutableState<String>, contactPerson: MutableState<String>,
    wechat: MutableState<String>
): () -> Unit = {
    handleRegister(
        context, viewModel, { emailError.value = it }, { passwordError.value = it },
        { confirmPasswordError.value = it }, { companyNameError.value = it }, { innError.value = it },
        { unpError.value = it }, { businessLicenseError.value = it }, { kppError.value = it },
        { phoneError.value = it }, { termsError.value = it },
        email.value, password.value, confirmPassword.value, agreeTerms.value, userType.value, country.value,
        companyName.value, phone.value, inn.value, kpp.value, unp.value, businessLicense.value,
        legalAddress.value, bankDetails.value, contactPerson.value, wechat.value
    )
}

/**
 * The error lambdas let this function set messages without knowing about Compose state. Field
 * values are plain strings taken when the button was pressed.
 */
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
    // Clearing first means only the failure from this attempt is shown, even if an earlier attempt
    // flagged a different field.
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

    if (email.isBlank() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
        emailError(context.getString(R.string.profile_error_email))
        return
    }

    // Only length is checked: "12345" fails and "123456" passes.
    if (password.length < 6) {
        passwordError(context.getString(R.string.profile_password_min_length))
        return
    }

    // The comparison is exact and case-sensitive, and it runs only after the length check has
    // passed.
    if (password != confirmPassword) {
        confirmPasswordError(context.getString(R.string.profile_error_passwords_match))
        return
    }

    // Terms are checked before the account type, so this message can appear while the type is
    // still unselected.
    if (!agreeTerms) {
        termsError(context.getString(R.string.profile_terms_required))
        return
    }

    // Returns without setting any message, so nothing is shown and no request is sent.
    if (userType.isBlank()) {
        return
    }

    // Any other non-blank type skips straight to the request with all vendor fields set to null.
    if (userType == "vendor") {
        // Like a blank type, a blank country stops submission without a message.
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

        // A country other than RU, BY or CN gets no identifier checks, and its request carries inn
        // = null.
        when (country) {
            "RU" -> {
                // The INN must be 10 or 12 digits, so "7701234567" passes and an 11-digit value
                // does not.
                if (inn.isBlank() || !inn.matches(Regex("^(\\d{10}|\\d{12})$"))) {
                    innError(context.getString(R.string.profile_error_inn))
                    return
                }
                // KPP is optional. If it is given it must be exactly nine digits, so "770101001"
                // passes and "77010100" fails.
                if (kpp.isNotBlank() && !kpp.matches(Regex("^\\d{9}$"))) {
                    kppError(context.getString(R.string.profile_error_kpp))
                    return
                }
            }
            "BY" -> {
                // For BY the UNP is required and must be exactly nine digits, for example
                // "123456789".
                if (unp.isBlank() || !unp.matches(Regex("^\\d{9}$"))) {
                    unpError(context.getString(R.string.profile_error_unp))
                    return
                }
            }
            "CN" -> {
                // The license only has to be non-blank. Its format is not checked.
                if (businessLicense.isBlank()) {
                    businessLicenseError(context.getString(R.string.profile_error_required))
                    return
                }
                // Rejects a name that contains any Cyrillic letter or any character in the CJK
                // U+4E00–U+9FFF range. For example, "Shenzhen Trade Ltd" passes, but a name mixing
                // in Cyrillic is flagged.
                if (companyName.isNotBlank() && companyName.matches(Regex(".*[А-Яа-яЁё\\u4e00-\\u9fff].*"))) {
                    companyNameError(context.getString(R.string.profile_error_company_name_latin))
                    return
                }
            }
        }
    }

    // Non-vendor requests carry only email, password, userType and agreeTerms. Every vendor field
    // is set to null.
    viewModel.register(
        RegisterRequest(
            email = email,
            password = password,
            userType = userType,
            country = if (userType == "vendor") country else null,
            companyName = if (userType == "vendor") companyName else null,
            inn = when {
                // The single inn field carries each country's own identifier. For example, a BY
                // vendor with unp "123456789" is sent with inn = "123456789" and kpp = null.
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
