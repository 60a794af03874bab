/*
 * Renders a scrollable checkout form that gathers buyer details, delivery, extra services, payment
 * and agreement to terms, and submits them as an order through CartViewModel. Cart items,
 * processing flag and order result are collected from the view model as Compose state. The form
 * fields are local remembered state, and they are read only when the pay button is pressed. That
 * press first stores the full form with saveCheckoutData, then starts createOrder with a shipping
 * address built from part of the form. An effect watches the order result and either opens a
 * success dialog that leads to onOrderSuccess, or shows a toast.
 */
package by.cyleza.marketplace.presentation.ui.checkout

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import by.cyleza.marketplace.R
import by.cyleza.marketplace.data.models.ShippingAddressRequest
import by.cyleza.marketplace.di.AppModule
import by.cyleza.marketplace.presentation.ui.theme.ProductCardTheme
import by.cyleza.marketplace.presentation.viewmodels.CartViewModel

/**
 * The default cartViewModel comes from viewModel() with an inline factory. The factory runs only
 * when the current ViewModelStoreOwner has no CartViewModel stored yet, so later compositions
 * reuse the same instance. Passing a view model explicitly skips the factory.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CheckoutScreen(
    userId: Int,
    onBack: () -> Unit,
    onOrderSuccess: () -> Unit,
    cartViewModel: CartViewModel = viewModel(
        factory = object : androidx.lifecycle.ViewModelProvider.Factory {
            // create ignores modelClass and always returns a CartViewModel cast to T, which is why
            // the unchecked-cast warning is suppressed.
            @Suppress("UNCHECKED_CAST")
            override fun <T : androidx.lifecycle.ViewModel> create(modelClass: Class<T>): T {
                return CartViewModel(
                    cartUseCase = AppModule.provideCartUseCase(),
                    favoriteUseCase = AppModule.provideFavoriteUseCase()
                ) as T
            }
        }
    )
) {
    // The context is captured during composition so the order-result effect below can show a Toast
    // with it.
    val context = LocalContext.current
    // Подписываемся на state метода
    val cartItems by cartViewModel.cartItems.collectAsState()
    // totalPrice is read here only by the debug log below; the order section lists the items but
    // not a total.
    val totalPrice by cartViewModel.totalPrice.collectAsState()
    val isProcessing by cartViewModel.isProcessing.collectAsState()
    // orderResult is nullable, and the effect below acts only on non-null values, using isSuccess,
    // getOrNull and exceptionOrNull in the style of kotlin.Result.
    val orderResult by cartViewModel.orderResult.collectAsState()

    // Отладочный лог
    LaunchedEffect(Unit) {
        // The Unit key makes this run once when the screen enters composition, so it logs the cart
        // as it was collected at that moment and not any later change.
        android.util.Log.d("TFSR_DEBUG", "📦 CheckoutScreen: cartItems.size = ${cartItems.size}")
        android.util.Log.d("TFSR_DEBUG", "📦 CheckoutScreen: totalPrice = $totalPrice")
        cartItems.forEach { item ->
            android.util.Log.d("TFSR_DEBUG", "📦 Товар в чеке: ${item.name}, quantity=${item.quantity}, price=${item.price}")
        }
    }

    // Локальные состояния формы
    var firstName by remember { mutableStateOf("") }
    // These values use remember, not rememberSaveable, so they survive recomposition but are lost
    // when the screen leaves composition or the activity is recreated.
    var lastName by remember { mutableStateOf("") }
    var companyName by remember { mutableStateOf("") }
    var unp by remember { mutableStateOf("") }
    var country by remember { mutableStateOf("") }
    var address by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    var phone by remember { mutableStateOf("") }
    var orderNote by remember { mutableStateOf("") }
    // Delivery is stored as a string code, either "pickup" or "delivery", and the radio rows
    // compare against these exact literals; "pickup" is selected at start.
    var deliveryMethod by remember { mutableStateOf("pickup") }
    // The list is immutable and replaced on each toggle, so the assignment itself changes the
    // state and triggers recomposition.
    var additionalServices by remember { mutableStateOf(listOf<String>()) }
    // Payment is a string code, one of "platform", "cod" or "invoice", and starts as "platform".
    var paymentMethod by remember { mutableStateOf("platform") }
    var isAgreeTerms by remember { mutableStateOf(false) }
    // showSuccessDialog and orderNumber are written by the order-result effect and read by the
    // dialog at the end of this function.
    var showSuccessDialog by remember { mutableStateOf(false) }
    var orderNumber by remember { mutableStateOf("") }

    // Отслеживание результата создания заказа
    LaunchedEffect(orderResult) {
        // The effect restarts whenever orderResult changes; a null value does nothing.
        if (orderResult != null) {
            if (orderResult?.isSuccess == true) {
                android.util.Log.d("TFSR_DEBUG", "✅ Заказ успешно создан!")
                // orderNumber is set before the dialog flag is raised. If getOrNull yields null,
                // it stays empty and the dialog reads "Ваш заказ # успешно создан."
                orderResult?.getOrNull()?.let { order ->
                    orderNumber = order.number
                    android.util.Log.d("TFSR_DEBUG", "✅ Номер заказа: ${order.number}")
                }
                showSuccessDialog = true
                // On success the cart is cleared before the result is reset; the dialog stays open
                // because it depends only on local state.
                cartViewModel.clearCart()
                cartViewModel.resetOrderResult()
            } else {
                val error = orderResult?.exceptionOrNull()
                android.util.Log.e("TFSR_DEBUG", "❌ Ошибка создания заказа: ${error?.message}")
                // The message falls back to "Неизвестная ошибка" when there is no exception or the
                // exception has no message. The form keeps its values, so the user can press the
                // button again.
                Toast.makeText(context, "❌ Ошибка: ${error?.message ?: "Неизвестная ошибка"}", Toast.LENGTH_LONG).show()
                cartViewModel.resetOrderResult()
            }
        }
    }

    // The scaffold padding is applied before the background and scroll, and the inner 16dp padding
    // is applied after the scroll, so it scrolls with the content.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(
                            imageVector = Icons.Default.ArrowBack,
                            contentDescription = null
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = ProductCardTheme.lightBg
                )
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .background(ProductCardTheme.lightBg)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // 1. Персональные данные
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White)
            ) {
                Column {
                    // Each card below follows the same pattern: a white rounded Card, a
                    // SectionTitle, then its rows, with a 16dp Spacer between cards.
                    SectionTitle(title = stringResource(R.string.checkout_personal_data))
                    // Submission requires firstName, companyName, country, address, email and phone
                    // to be non-empty; see the button's enabled check. isNotEmpty accepts
                    // whitespace, so "  " counts as filled.
                    RequiredInput(
                        value = firstName,
                        onValueChange = { firstName = it },
                        label = stringResource(R.string.checkout_first_name),
                        isRequired = true
                    )
                    // The last name and UNP fields are optional: no asterisk, and the button's
                    // enabled check does not test them.
                    RequiredInput(
                        value = lastName,
                        onValueChange = { lastName = it },
                        label = stringResource(R.string.checkout_last_name),
                        isRequired = false
                    )
                    RequiredInput(
                        value = companyName,
                        onValueChange = { companyName = it },
                        label = stringResource(R.string.checkout_company_name),
                        isRequired = true
                    )
                    RequiredInput(
                        value = unp,
                        onValueChange = { unp = it },
                        label = stringResource(R.string.checkout_unp),
                        isRequired = false
                    )
                    RequiredInput(
                        value = country,
                        onValueChange = { country = it },
                        label = stringResource(R.string.checkout_country),
                        isRequired = true
                    )
                    RequiredInput(
                        value = address,
                        onValueChange = { address = it },
                        label = stringResource(R.string.checkout_address),
                        isRequired = true
                    )
                    RequiredInput(
                        value = email,
                        onValueChange = { email = it },
                        label = stringResource(R.string.checkout_email),
                        isRequired = true
                    )
                    RequiredInput(
                        value = phone,
                        onValueChange = { phone = it },
                        label = stringResource(R.string.checkout_phone),
                        isRequired = true
                    )
                }
            }

            Spacer(modifier = Modifier.height(16.dp))

            // 2. Информация о заказе
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White)
            ) {
                Column {
                    SectionTitle(title = stringResource(R.string.checkout_order_info))
                    // One row per cart item in list order. An empty cart leaves only the section
                    // title.
                    cartItems.forEach { item ->
                        OrderItemRow(
                            name = item.name,
                            quantity = item.quantity,
                            price = item.price
                        )
                    }
                }
            }

            Spacer(modifier = Modifier.height(16.dp))

            // 3. Способ получения
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White)
            ) {
                Column {
                    SectionTitle(title = stringResource(R.string.checkout_delivery_method))
                    // Selecting a row overwrites deliveryMethod, so exactly one of the two options
                    // is marked at any time.
                    RadioButtonRow(
                        text = stringResource(R.string.checkout_delivery_pickup),
                        selected = deliveryMethod == "pickup",
                        onClick = { deliveryMethod = "pickup" }
                    )
                    RadioButtonRow(
                        text = stringResource(R.string.checkout_delivery_delivery),
                        selected = deliveryMethod == "delivery",
                        onClick = { deliveryMethod = "delivery" }
                    )
                }
            }

            Spacer(modifier = Modifier.height(16.dp))

            // 4. Дополнительные услуги
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White)
            ) {
                Column {
                    SectionTitle(title = stringResource(R.string.checkout_additional_services))
                    // Checked state is derived from list membership, so the box reports true only
                    // while "assembly" is absent, which keeps it from being added twice. Example:
                    // from [] check assembly gives ["assembly"], check installation gives
                    // ["assembly", "installation"], then uncheck assembly gives ["installation"].
                    // The list keeps the order of selection.
                    CheckboxRow(
                        text = stringResource(R.string.checkout_assembly),
                        checked = "assembly" in additionalServices,
                        onCheckedChange = {
                            if (it) additionalServices = additionalServices + "assembly"
                            else additionalServices = additionalServices - "assembly"
                        }
                    )
                    CheckboxRow(
                        text = stringResource(R.string.checkout_installation),
                        checked = "installation" in additionalServices,
                        onCheckedChange = {
                            if (it) additionalServices = additionalServices + "installation"
                            else additionalServices = additionalServices - "installation"
                        }
                    )
                }
            }

            Spacer(modifier = Modifier.height(16.dp))

            // 5. Способ оплаты
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White)
            ) {
                Column {
                    SectionTitle(title = stringResource(R.string.checkout_payment_method))
                    // Same single-choice pattern as delivery, over three codes; the chosen code
                    // goes into CheckoutData unchanged.
                    RadioButtonRow(
                        text = stringResource(R.string.checkout_payment_platform),
                        selected = paymentMethod == "platform",
                        onClick = { paymentMethod = "platform" }
                    )
                    RadioButtonRow(
                        text = stringResource(R.string.checkout_payment_cod),
                        selected = paymentMethod == "cod",
                        onClick = { paymentMethod = "cod" }
                    )
                    RadioButtonRow(
                        text = stringResource(R.string.checkout_payment_invoice),
                        selected = paymentMethod == "invoice",
                        onClick = { paymentMethod = "invoice" }
                    )
                }
            }

            Spacer(modifier = Modifier.height(16.dp))

            // 6. Примечание к заказу
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White)
            ) {
                Column {
                    SectionTitle(title = stringResource(R.string.checkout_order_note))
                    // Empty label and isRequired false show a blank label with no asterisk.
                    // isMultiline makes the field at least three lines tall and lets it wrap.
                    RequiredInput(
                        value = orderNote,
                        onValueChange = { orderNote = it },
                        label = "",
                        isRequired = false,
                        isMultiline = true
                    )
                }
            }

            Spacer(modifier = Modifier.height(16.dp))

            // 7. Согласие с условиями
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // The button is enabled only while this box is checked. Unchecking it disables the
                // button again.
                Checkbox(
                    checked = isAgreeTerms,
                    onCheckedChange = { isAgreeTerms = it },
                    colors = CheckboxDefaults.colors(checkedColor = ProductCardTheme.accentGold)
                )
                Text(
                    text = stringResource(R.string.checkout_agree_terms),
                    style = MaterialTheme.typography.bodyMedium.copy(
                        color = ProductCardTheme.primaryBlue
                    )
                )
            }

            // The pay button below first calls saveCheckoutData with every form value, then
            // createOrder. The ShippingAddressRequest takes only the first and last name, address,
            // country and phone, so company, UNP, email, note, delivery, services and payment
            // reach the view model only through CheckoutData. The enabled check also requires
            // isProcessing to be false.
            Spacer(modifier = Modifier.height(16.dp))

            // 8. Кнопка оплаты
            Button(
                onClick = {
                    cartViewModel.saveCheckoutData(CartViewModel.CheckoutData(
                        firstName = firstName,
                        lastName = lastName,
                        companyName = companyName,
                        unp = unp,
                        country = country,
                        address = address,
                        email = email,
                        phone = phone,
                        deliveryMethod = deliveryMethod,
                        additionalServices = additionalServices,
                        paymentMethod = paymentMethod,
                        orderNote = orderNote
                    ))
                    cartViewModel.createOrder(
                        userId = userId,
                        shippingAddress = ShippingAddressRequest(first_name = firstName, last_name = lastName, address_1 = address, city = country, phone = phone),
                        createOrderUseCase = AppModule.provideCreateOrderUseCase()
                    )
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !isProcessing && isAgreeTerms && firstName.isNotEmpty() && companyName.isNotEmpty() && country.isNotEmpty() && address.isNotEmpty() && email.isNotEmpty() && phone.isNotEmpty(),
                shape = RoundedCornerShape(14.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = ProductCardTheme.accentGold,
                    contentColor = Color(0xFF1A1A1A)
                )
            ) {
                // While isProcessing is true the enabled check has already disabled the button, so
                // the spinner appears on a button that cannot be pressed again until processing
                // ends.
                if (isProcessing) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(20.dp),
                        color = Color(0xFF1A1A1A)
                    )
                } else {
                    Text(
                        text = stringResource(R.string.checkout_pay_now),
                        style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.Bold)
                    )
                }
            }
        }
    }

    // ✅ Диалог успешного создания заказа (с номером заказа)
    if (showSuccessDialog) {
        // Both the outside-tap dismissal and the OK button clear the flag before calling
        // onOrderSuccess, so the dialog does not reappear if the caller keeps this screen in
        // composition.
        AlertDialog(
            onDismissRequest = {
                showSuccessDialog = false
                onOrderSuccess()
            },
            confirmButton = {
                TextButton(onClick = {
                    showSuccessDialog = false
                    onOrderSuccess()
                }) {
                    Text(stringResource(R.string.checkout_success_ok))
                }
            },
            title = { Text(stringResource(R.string.checkout_success_title)) },
            text = {
                Column {
                    // The two body lines are fixed Russian text rather than string resources, with
                    // orderNumber inserted as set by the order-result effect.
                    Text(
                        text = "Ваш заказ #$orderNumber успешно создан.",
                        style = MaterialTheme.typography.bodyMedium.copy(
                            color = ProductCardTheme.textMuted
                        )
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        text = "Наш менеджер свяжется с вами в течение 1 часа.",
                        style = MaterialTheme.typography.bodyMedium.copy(
                            color = ProductCardTheme.textMuted
                        )
                    )
                }
            },
            shape = RoundedCornerShape(16.dp),
            containerColor = Color.White
        )
    }
}

/** Заголовок секции формы */
@Composable
private fun SectionTitle(title: String) {
    // The 16dp start and end padding match the horizontal padding of RequiredInput and
    // OrderItemRow, so titles line up with the rows under them.
    Text(
        text = title,
        modifier = Modifier.padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 8.dp),
        style = MaterialTheme.typography.titleMedium.copy(
            color = ProductCardTheme.primaryBlue,
            fontWeight = FontWeight.W700
        )
    )
}

/** Поле формы; обязательное помечено звёздочкой */
@Composable
private fun RequiredInput(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    isRequired: Boolean,
    isMultiline: Boolean = false
) {
    // The asterisk is appended to the label text only. Whether a value is really required is
    // enforced separately by the pay button's enabled check, not here.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(if (isRequired) "$label *" else label) },
        singleLine = !isMultiline,
        minLines = if (isMultiline) 3 else 1,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 4.dp)
    )
}

/** Строка товара в заказе: название × количество и цена */
@Composable
private fun OrderItemRow(name: String, quantity: Int, price: String) {
    // SpaceBetween together with weight(1f) on the name lets a long name wrap while the price
    // stays at the right edge.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Text(
            text = "$name × $quantity",
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.bodyMedium.copy(color = ProductCardTheme.primaryBlue)
        )
        // price is a String shown as given with " ¥" appended; no parsing or formatting is done,
        // so for example "120.50" shows as "120.50 ¥".
        Text(
            text = "$price ¥",
            style = MaterialTheme.typography.bodyMedium.copy(
                color = ProductCardTheme.accentRed,
                fontWeight = FontWeight.Bold
            )
        )
    }
}

@Composable
private fun RadioButtonRow(text: String, selected: Boolean, onClick: () -> Unit) {
    // Both the whole row and the radio button call the same onClick, so tapping the label text
    // also selects the option.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        RadioButton(
            selected = selected,
            onClick = onClick,
            colors = RadioButtonDefaults.colors(selectedColor = ProductCardTheme.accentGold)
        )
        Text(text = text, style = MaterialTheme.typography.bodyMedium.copy(color = ProductCardTheme.primaryBlue))
    }
}

/**
 * Unlike RadioButtonRow, the row itself is not clickable; only the checkbox toggles, and the text
 * does not react to taps.
 */
@Composable
private fun CheckboxRow(text: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The new checked value is passed straight to onCheckedChange; the row keeps no state of
        // its own and shows whatever checked the caller passes.
        Checkbox(
            checked = checked,
            onCheckedChange = onCheckedChange,
            colors = CheckboxDefaults.colors(checkedColor = ProductCardTheme.accentGold)
        )
        Text(text = text, style = MaterialTheme.typography.bodyMedium.copy(color = ProductCardTheme.primaryBlue))
    }
}
