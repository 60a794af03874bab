/*
 * Shows a Compose form that creates a vendor product or edits an existing one. Each field lives in
 * a remembered MutableState, and many are kept both as the holder and as a delegated var, so the
 * top-level helpers (saveProduct, generateVariations and the small getters and setters at the end)
 * read and write the same state outside the composable. On first composition a LaunchedEffect
 * loads categories and brands from VendorViewModel. When a product id is given, it also fetches
 * that product and fills the fields, with a spinner in place of the form until this finishes. Save
 * validates name, price and stock, builds an AddProductMobileRequest, calls add or update on the
 * view model and pops the back stack on success. In "variable" mode, attributes can be expanded
 * into one editable variation row per combination of their values.
 */
package by.cyleza.marketplace.presentation.ui.profile.vendor

import android.content.Context
import android.net.Uri
import android.util.Log
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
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
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.core.net.toUri
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController
import by.cyleza.marketplace.R
import by.cyleza.marketplace.data.api.AddProductMobileRequest
import by.cyleza.marketplace.data.api.Brand
import by.cyleza.marketplace.data.api.Category
import by.cyleza.marketplace.presentation.ui.profile.ProfileBackBar
import by.cyleza.marketplace.presentation.ui.theme.ProductCardTheme
import by.cyleza.marketplace.presentation.viewmodels.VendorViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * A null initialProductId means add mode. A non-null id switches to edit mode, preloads that
 * product and is later passed to updateProductMobile. In add mode 0 is passed to saveProduct
 * instead, which it ignores because isEdit is false. The view model comes from Hilt unless a
 * caller supplies one.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AddEditProductScreen(
    navController: NavController,
    initialProductId: Int?,
    viewModel: VendorViewModel = hiltViewModel()
) {
    // True only while the product fetch runs in edit mode; while it is set, the Column shows just
    // the back bar and a spinner.
    var isLoading by remember { mutableStateOf(false) }
    // The holder goes to saveProduct, which sets it before the request and clears it afterwards;
    // the delegated isSaving disables the save button and swaps its label for a spinner.
    val isSavingState = remember { mutableStateOf(false) }
    var isSaving by isSavingState
    // Either "simple" or "variable"; only "variable" adds the attribute and variation items to the
    // list.
    var productType by remember { mutableStateOf("simple") }
    val productNameState = remember { mutableStateOf("") }
    var productName by productNameState
    val productDescriptionState = remember { mutableStateOf("") }
    var productDescription by productDescriptionState
    val shortDescriptionState = remember { mutableStateOf("") }
    var shortDescription by shortDescriptionState
    val skuState = remember { mutableStateOf("") }
    var sku by skuState
    val priceState = remember { mutableStateOf("") }
    var price by priceState
    val stockState = remember { mutableStateOf("") }
    var stock by stockState
    // Starts at "2", the same default used when a loaded product has no min_quantity and when
    // saveProduct cannot parse the text.
    val minQuantityState = remember { mutableStateOf("2") }
    var minQuantity by minQuantityState
    // "шт" is the default unit here and also the fallback when a loaded product has no unit.
    val unitState = remember { mutableStateOf("шт") }
    var unit by unitState
    // Dimensions are kept as text. At save time, empty or unparsable length, width and height
    // become 0.0, while weight becomes null.
    val shippingLengthState = remember { mutableStateOf("") }
    var shippingLength by shippingLengthState
    val shippingWidthState = remember { mutableStateOf("") }
    var shippingWidth by shippingWidthState
    val shippingHeightState = remember { mutableStateOf("") }
    var shippingHeight by shippingHeightState
    val shippingWeightState = remember { mutableStateOf("") }
    var shippingWeight by shippingWeightState
    // Filled by the image pickers or, in edit mode, from the product's image src values.
    var mainImageUri by remember { mutableStateOf<Uri?>(null) }
    var galleryImages by remember { mutableStateOf<List<Uri>>(emptyList()) }

    // The holder is shared with the category dialog content, so it reads the list that the
    // LaunchedEffect loads.
    val categoriesListState = remember { mutableStateOf<List<Category>>(emptyList()) }
    var categoriesList by categoriesListState
    var brandsList by remember { mutableStateOf<List<Brand>>(emptyList()) }
    // Committed category ids. Opening the dialog copies them into tempSelectedCategories, so the
    // dialog starts from the current choice.
    val selectedCategoriesState = remember { mutableStateOf<List<Int>>(emptyList()) }
    var selectedCategories by selectedCategoriesState
    // Brand id or null; null, or an id missing from brandsList, shows the placeholder text on the
    // brand button.
    val selectedBrandState = remember { mutableStateOf<Int?>(null) }
    var selectedBrand by selectedBrandState
    // Disables the category button while the category and brand lists are loading.
    var isLoadingCategories by remember { mutableStateOf(false) }
    val showCategoryDialogState = remember { mutableStateOf(false) }
    var showCategoryDialog by showCategoryDialogState
    val tempSelectedCategoriesState = remember { mutableStateOf<List<Int>>(emptyList()) }
    var tempSelectedCategories by tempSelectedCategoriesState
    val showBrandDialogState = remember { mutableStateOf(false) }
    var showBrandDialog by showBrandDialogState

    // Attributes and variations are kept as holders so the per-row actions and generateVariations
    // can replace a whole list by index.
    val attributesState = remember { mutableStateOf<List<Attribute>>(emptyList()) }
    var attributes by attributesState
    val variationsState = remember { mutableStateOf<List<Variation>>(emptyList()) }
    var variations by variationsState

    // Turns true only when generateVariations finishes with at most 100 combinations.
    val showVariationsState = remember { mutableStateOf(false) }
    var showVariations by showVariationsState

    // Decided once from the argument; it controls the title, the save branch and the success
    // toast.
    val isEditMode = initialProductId != null

    // Keyed on Unit, so it runs once when the screen enters composition. The steps are sequential:
    // categories, then brands, then the product. If getProductById returns null, the fields keep
    // their defaults and only the spinner is cleared.
    LaunchedEffect(Unit) {
        isLoadingCategories = true
        categoriesList = viewModel.getCategories()
        brandsList = viewModel.getBrands()
        isLoadingCategories = false

        if (initialProductId != null) {
            isLoading = true
            // isLoading is set just before this suspend call, so the form is hidden while the
            // product fetch is in flight.
            val product = viewModel.getProductById(initialProductId)
            if (product != null) {
                // Nullable product fields become empty strings so every text field always has a
                // String value.
                productName = product.name ?: ""
                productDescription = product.description ?: ""
                shortDescription = product.short_description ?: ""
                sku = product.sku ?: ""
                // Price falls back to regular_price, then to an empty string.
                price = product.price ?: product.regular_price ?: ""
                // A stock quantity of 15 becomes "15"; a missing one leaves the field empty, and
                // saveProduct will then reject it.
                stock = product.stock_quantity?.toString() ?: ""
                minQuantity = product.min_quantity?.toString() ?: "2"
                unit = product.unit ?: "шт"
                // Ids are taken from the product's categories with nulls dropped; for example, ids
                // 3, null and 7 give [3, 7].
                selectedCategories = product.categories?.mapNotNull { it.id } ?: emptyList()
                categoriesList = viewModel.getCategories()
                // The first image becomes the main image and the rest become the gallery. For
                // example, images A, B and C give main A and gallery [B, C]. Gallery entries with
                // a null src are skipped, and a null src on the first image leaves the main image
                // null.
                product.images?.let { allImages ->
                    mainImageUri = allImages.firstOrNull()?.src?.toUri()
                    galleryImages = allImages.drop(1).mapNotNull { it.src?.toUri() }
                }
                // The four shipping fields are overwritten only when length or weight is present;
                // a product with only width or height keeps them all empty.
                if (product.shippingLength != null || product.shippingWeight != null) {
                    shippingLength = product.shippingLength?.toString() ?: ""
                    shippingWidth = product.shippingWidth?.toString() ?: ""
                    shippingHeight = product.shippingHeight?.toString() ?: ""
                    shippingWeight = product.shippingWeight?.toString() ?: ""
                }
                Log.i("EditProduct", "Товар ${product.id} загружен успешно")
            }
            // Reached whether or not the product was found, so the spinner never stays on after
            // the fetch returns.
            isLoading = false
        }
    }

    // Collected from the view model; the progress bar below is shown only while the value is above
    // 0.
    val uploadProgress by viewModel.uploadProgress.collectAsState()

    // GetContent returns null when the picker is cancelled; the let then skips the update and the
    // previous main image stays.
    val imagePickerMain = rememberLauncherForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri -> uri?.let { mainImageUri = it } }

    // Each pick appends one URI, so the same image picked twice appears twice; the gallery button
    // shows the count.
    val imagePickerGallery = rememberLauncherForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri -> uri?.let { galleryImages = galleryImages + it } }

    // Appends an attribute with a blank name and no values; generateVariations ignores it until
    // both are filled.
    fun addAttribute() {
        attributes = attributes + Attribute("", emptyList())
    }

    // Copies the list, removes the entry and assigns a new list so Compose sees a changed value;
    // an index outside the list makes removeAt throw IndexOutOfBoundsException.
    fun removeAttribute(index: Int) {
        val newAttributes = attributes.toMutableList()
        newAttributes.removeAt(index)
        attributes = newAttributes
    }

    // Captured during composition for the toasts shown by generateVariations and saveProduct.
    val context = LocalContext.current
    // Saving runs in the view model's scope, on the main thread its toasts and navigation need.
    val scope = viewModel.viewModelScope

    Column(modifier = Modifier.fillMaxSize().background(ProductCardTheme.lightBg)) {
        // The title depends on the mode; back simply pops the navigation stack without saving.
        ProfileBackBar(if (isEditMode) "Редактировать товар" else "Добавить товар") { navController.popBackStack() }
        // Returning from the Column while loading keeps the form from composing with still-empty
        // fields.
        if (isLoading) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = ProductCardTheme.accentGold)
            }
            return@Column
        }
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The whole base form is a single lazy item, so all of its fields compose together
            // rather than lazily.
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    FilterChip(selected = productType == "simple", onClick = { productType = "simple" }, label = { Text("Простой товар") })
                    FilterChip(selected = productType == "variable", onClick = { productType = "variable" }, label = { Text("С вариациями") })
                }
                // The fields marked with an asterisk are the ones saveProduct validates: name,
                // price and stock.
                ProductField(productName, { productName = it }, "Название *")
                ProductField(productDescription, { productDescription = it }, "Описание")
                ProductField(shortDescription, { shortDescription = it }, "Краткое описание")
                ProductField(sku, { sku = it }, "Артикул (SKU)")
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The Decimal keyboard only changes the soft keyboard and does not filter
                    // pasted text, so saveProduct still has to parse the price.
                    ProductField(price, { price = it }, "Цена, ¥ *", Modifier.weight(1f), KeyboardType.Decimal)
                    ProductField(stock, { stock = it }, "Количество *", Modifier.weight(1f), KeyboardType.Number)
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    ProductField(minQuantity, { minQuantity = it }, "Мин. заказ", Modifier.weight(1f), KeyboardType.Number)
                    ProductField(unit, { unit = it }, "Единица", Modifier.weight(1f))
                }
                // The current selection is copied into the temporary list before the dialog opens.
                OutlinedButton(
                    onClick = {
                        tempSelectedCategories = selectedCategories
                        showCategoryDialog = true
                    },
                    enabled = !isLoadingCategories,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // Names follow the order of categoriesList, not the order of selection, and
                    // selected ids that are missing from the loaded list are not shown.
                    Text(
                        if (selectedCategories.isEmpty()) "Выберите категории"
                        else categoriesList.filter { it.id in selectedCategories }.joinToString(transform = CategoryNameSelector)
                    )
                }
                OutlinedButton(onClick = { showBrandDialog = true }, modifier = Modifier.fillMaxWidth()) {
                    Text(brandsList.find { it.id == selectedBrand }?.name ?: "Выберите бренд")
                }
                Text("Размеры и вес (для доставки)", color = ProductCardTheme.textMuted)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    ProductField(shippingLength, { shippingLength = it }, "Длина, см", Modifier.weight(1f), KeyboardType.Decimal)
                    ProductField(shippingWidth, { shippingWidth = it }, "Ширина, см", Modifier.weight(1f), KeyboardType.Decimal)
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    ProductField(shippingHeight, { shippingHeight = it }, "Высота, см", Modifier.weight(1f), KeyboardType.Decimal)
                    ProductField(shippingWeight, { shippingWeight = it }, "Вес, кг", Modifier.weight(1f), KeyboardType.Decimal)
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedButton(onClick = { imagePickerMain.launch("image/*") }, modifier = Modifier.weight(1f)) {
                        Text(if (mainImageUri == null) "📷 Главное фото" else "✅ Главное фото")
                    }
                    OutlinedButton(onClick = { imagePickerGallery.launch("image/*") }, modifier = Modifier.weight(1f)) {
                        Text("🖼 Галерея (${galleryImages.size})")
                    }
                }
                // The condition is above 0, so no bar is shown at 0 progress.
                if (uploadProgress > 0f) {
                    LinearProgressIndicator(progress = { uploadProgress }, modifier = Modifier.fillMaxWidth())
                }
            }
            if (productType == "variable") {
                item {
                    Text("Атрибуты", fontWeight = FontWeight.W700, color = ProductCardTheme.primaryBlue)
                    // Each row passes the attributes holder and the row index to its actions, so
                    // an edit replaces the entry at that index.
                    attributes.forEachIndexed { index, attribute ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            ProductField(attribute.name, RenameAttributeAction(attributesState, index), "Название", Modifier.weight(1f))
                            Spacer(Modifier.width(8.dp))
                            // Values are displayed joined with ", ", and edits pass the whole text
                            // to AttributeValuesUpdateAction for that row.
                            ProductField(
                                attribute.values.joinToString(", "),
                                AttributeValuesUpdateAction(attributesState, index),
                                "Значения через запятую",
                                Modifier.weight(1.5f)
                            )
                            IconButton(onClick = RemoveAttributeAction(attributesState, index)) {
                                Icon(imageVector = Icons.Default.Delete, contentDescription = stringResource(R.string.delete))
                            }
                        }
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        OutlinedButton(onClick = { addAttribute() }) { Text("+ Атрибут") }
                        // Regenerating replaces the whole variations list, so SKU, price and stock
                        // already typed into variation rows are discarded.
                        Button(onClick = { generateVariations(context, attributesState, variationsState, showVariationsState) }) {
                            Text("Создать вариации")
                        }
                    }
                }
                if (showVariations) {
                    // ItemKeyAt is cast to (Int) -> Any to match the key parameter of items, and
                    // the suppression silences the unchecked cast.
                    @Suppress("UNCHECKED_CAST")
                    items(
                        count = variations.size,
                        key = ItemKeyAt(DefaultItemKey, variations) as (Int) -> Any,
                        contentType = ItemContentTypeAt(AddEditProductScreenNullContentType, variations)
                    ) { index ->
                        val variation = variations[index]
                        Card(colors = CardDefaults.cardColors(containerColor = Color.White)) {
                            Column(modifier = Modifier.padding(8.dp)) {
                                // The header lists the variation's attribute entries as one line,
                                // formatted by EntryFormatter.
                                Text(variation.attributes.entries.joinToString(transform = EntryFormatter), fontWeight = FontWeight.W600)
                                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                    // Each field updates only the variation at this index through
                                    // the variations holder.
                                    ProductField(variation.sku, VariationSkuUpdateAction(variationsState, index), "SKU", Modifier.weight(1f))
                                    ProductField(variation.price, VariationPriceUpdateAction(variationsState, index), "Цена", Modifier.weight(1f), KeyboardType.Decimal)
                                    ProductField(variation.stock, VariationStockUpdateAction(variationsState, index), "Кол-во", Modifier.weight(1f), KeyboardType.Number)
                                }
                            }
                        }
                    }
                }
            }
            // The save item is always last, after the variation rows when they are shown.
            item {
                Button(
                    onClick = {
                        saveProduct(
                            context, scope, productNameState, priceState, stockState, isSavingState,
                            productDescriptionState, shortDescriptionState, skuState, minQuantityState, unitState,
                            selectedCategoriesState, selectedBrandState, shippingLengthState, shippingWidthState,
                            shippingHeightState, shippingWeightState, isEditMode, viewModel, initialProductId ?: 0
                        ) { navController.popBackStack() }
                    },
                    enabled = !isSaving,
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(containerColor = ProductCardTheme.accentGold, contentColor = Color(0xFF1A1A1A))
                ) {
                    // While saving, the button shows a small spinner in place of its label.
                    if (isSaving) CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
                    else Text(stringResource(R.string.save))
                }
            }
        }
    }

    if (showCategoryDialog) {
        Dialog(onDismissRequest = { showCategoryDialog = false }) {
            // Because remember has no keys, the content is built once each time the dialog enters
            // composition. It receives holders rather than values, so it always works on current
            // state.
            val columnContent = remember {
                AddEditProductScreenColumnContent(categoriesListState, tempSelectedCategoriesState, showCategoryDialogState, selectedCategoriesState)
            }
            Card(shape = RoundedCornerShape(12.dp), colors = CardDefaults.cardColors(containerColor = Color.White)) {
                // The content is invoked with the Card's column scope as its receiver.
                columnContent(this)
            }
        }
    }

    // The only button is cancel; picking a brand goes through AddEditProductScreenBrandClick with
    // the brand and both holders.
    if (showBrandDialog) {
        AlertDialog(
            onDismissRequest = { showBrandDialog = false },
            title = { Text("Выберите бренд") },
            text = {
                LazyColumn {
                    // One clickable row per loaded brand; an empty list shows an empty dialog
                    // body.
                    items(brandsList) { brand ->
                        Text(
                            text = brand.name,
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable(onClick = AddEditProductScreenBrandClick(brand, selectedBrandState, showBrandDialogState))
                                .padding(12.dp)
                        )
                    }
                }
            },
            confirmButton = {
                TextButton(onClick = { showBrandDialog = false }) { Text(stringResource(R.string.cancel)) }
            }
        )
    }
}

/**
 * Однострочное поле формы товара с подписью.
 */
@Composable
private fun ProductField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier.fillMaxWidth(),
    keyboardType: KeyboardType = KeyboardType.Text
) {
    // Every form field is single-line, including the description fields, and keyboardType only
    // affects the soft keyboard.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        modifier = modifier
    )
}

/**
 * Keeps only attributes that have both a name and at least one value, and shows a toast and stops
 * if none remain. It then builds every combination of their values. Two attributes, Color [Red,
 * Blue] and Size [S, M, L], give 2 × 3 = 6 maps such as {Color=Red, Size=M}. More than 100
 * combinations are rejected with a toast and the current variations are left as they were.
 * Otherwise each combination becomes a Variation with blank SKU, price and stock, and the
 * variation rows are shown. Two attributes with the same name share one map key, so the later
 * value overwrites the earlier one and the combinations repeat.
 */
private fun generateVariations(
    context: Context,
    attributesState: MutableState<List<Attribute>>,
    variationsState: MutableState<List<Variation>>,
    showVariationsState: MutableState<Boolean>
) {
    // A blank-named attribute, or one whose values list is empty, is dropped here rather than
    // producing empty combinations.
    val validAttributes = attributes(attributesState).filter { it.name.isNotEmpty() && it.values.isNotEmpty() }
    if (validAttributes.isEmpty()) {
        Toast.makeText(context, "Добавьте атрибуты со значениями", Toast.LENGTH_SHORT).show()
        return
    }

    // Cartesian product of the values of all valid attributes
    var combinations = listOf(mapOf<String, String>())
    // The loop starts from one empty map, and each attribute multiplies the count by its number of
    // values.
    for (attr in validAttributes) {
        val newCombinations = mutableListOf<Map<String, String>>()
        for (combination in combinations) {
            for (value in attr.values) {
                // Each combination is copied before the new key is added, so maps from earlier
                // rounds are never changed.
                val newCombination = combination.toMutableMap()
                newCombination[attr.name] = value
                newCombinations.add(newCombination)
            }
        }
        combinations = newCombinations
    }

    // The limit is checked after the full list is built; for example, 5 × 5 × 5 = 125 combinations
    // is refused.
    if (combinations.size > 100) {
        Toast.makeText(context, "Слишком много вариаций (${combinations.size})", Toast.LENGTH_SHORT).show()
        return
    }

    val variations = combinations.map { combo ->
        Variation(
            attributes = combo,
            sku = "",
            price = "",
            stock = ""
        )
    }

    // The variations are written through the holders, so the screen recomposes with the new rows
    // and then reveals them.
    setVariations(variationsState, variations)
    setShowVariations(showVariationsState, true)
}

/**
 * Checks run in order (name, then price, then stock), and only the first failure shows a toast.
 * When all checks pass, it sets the saving flag, builds the request from current state and
 * launches add or update in the given scope. onSave runs only when the view model reports success.
 */
private fun saveProduct(
    context: Context,
    scope: CoroutineScope,
    productNameState: MutableState<String>,
    priceState: MutableState<String>,
    stockState: MutableState<String>,
    isSavingState: MutableState<Boolean>,
    productDescriptionState: MutableState<String>,
    shortDescriptionState: MutableState<String>,
    skuState: MutableState<String>,
    minQuantityState: MutableState<String>,
    unitState: MutableState<String>,
    selectedCategoriesState: MutableState<List<Int>>,
    selectedBrandState: MutableState<Int?>,
    shippingLengthState: MutableState<String>,
    shippingWidthState: MutableState<String>,
    shippingHeightState: MutableState<String>,
    shippingWeightState: MutableState<String>,
    isEdit: Boolean,
    viewModel: VendorViewModel,
    productId: Int,
    onSave: () -> Unit
) {
    when {
        productName(productNameState).isEmpty() -> {
            Toast.makeText(context, "Введите название товара", Toast.LENGTH_SHORT).show()
        }
        price(priceState).isEmpty() || price(priceState).toDoubleOrNull() == null || price(priceState).toDouble() <= 0 -> {
            Toast.makeText(context, "Введите корректную цену", Toast.LENGTH_SHORT).show()
        }
        // Zero stock is allowed, but "-1" and "2.5" are rejected because stock must be a whole
        // number of 0 or more.
        stock(stockState).isEmpty() || stock(stockState).toIntOrNull() == null || stock(stockState).toInt() < 0 -> {
            Toast.makeText(context, "Введите корректное количество", Toast.LENGTH_SHORT).show()
        }
        else -> {
            // The flag is set before the coroutine starts, so the button is disabled from the next
            // recomposition while the request runs.
            setIsSaving(isSavingState, true)

            // Price is sent as the validated text as typed. Min quantity falls back to 2. Empty
            // length, width or height go as 0.0, while an empty weight goes as null.
            val request = AddProductMobileRequest(
                product_name = productName(productNameState),
                product_description = productDescription(productDescriptionState),
                product_short_description = shortDescription(shortDescriptionState),
                sku = sku(skuState),
                price = price(priceState),
                stock = stock(stockState).toInt(),
                min_quantity = minQuantity(minQuantityState).toIntOrNull() ?: 2,
                unit = unit(unitState),
                categories = selectedCategories(selectedCategoriesState),
                brand = selectedBrand(selectedBrandState),
                shipping_length = shippingLength(shippingLengthState).toDoubleOrNull() ?: 0.0,
                shipping_width = shippingWidth(shippingWidthState).toDoubleOrNull() ?: 0.0,
                shipping_height = shippingHeight(shippingHeightState).toDoubleOrNull() ?: 0.0,
                shipping_weight = shippingWeight(shippingWeightState).toDoubleOrNull()
            )

            scope.launch {
                try {
                    // Edit mode updates the product with productId; otherwise a new product is
                    // added.
                    val success = if (isEdit) {
                        viewModel.updateProductMobile(productId, request)
                    } else {
                        viewModel.addProductMobile(request)
                    }

                    // Saving is cleared before either toast, so the button is enabled again
                    // whether the save succeeded or not.
                    setIsSaving(isSavingState, false)

                    if (success) {
                        Toast.makeText(
                            context,
                            if (isEdit) "Товар обновлен!" else "Товар добавлен!",
                            Toast.LENGTH_SHORT
                        ).show()
                        // Only a successful save leaves the screen; on failure the entered data
                        // stays for another try.
                        onSave()
                    } else {
                        Toast.makeText(context, "Ошибка сохранения", Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    // The exception path also clears the flag and shows the exception message,
                    // which appears as "null" when the message is missing.
                    setIsSaving(isSavingState, false)
                    Toast.makeText(context, "Ошибка: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}

// Readers and writers of the screen's state holders, as saveProduct and generateVariations use them.
private fun attributes(state: MutableState<List<Attribute>>) = state.value
/**
 * Each getter reads the holder's current value at the moment it is called, so saveProduct sees the
 * latest input.
 */
private fun productName(state: MutableState<String>) = state.value
private fun productDescription(state: MutableState<String>) = state.value
private fun shortDescription(state: MutableState<String>) = state.value
private fun sku(state: MutableState<String>) = state.value
private fun price(state: MutableState<String>) = state.value
private fun stock(state: MutableState<String>) = state.value
private fun minQuantity(state: MutableState<String>) = state.value
private fun unit(state: MutableState<String>) = state.value
private fun selectedCategories(state: MutableState<List<Int>>) = state.value
private fun selectedBrand(state: MutableState<Int?>) = state.value
private fun shippingLength(state: MutableState<String>) = state.value
private fun shippingWidth(state: MutableState<String>) = state.value
private fun shippingHeight(state: MutableState<String>) = state.value
private fun shippingWeight(state: MutableState<String>) = state.value
/**
 * The setters write through the holder, which makes the composable recompose with the new value.
 */
private fun setIsSaving(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun setVariations(state: MutableState<List<Variation>>, value: List<Variation>) { state.value = value }
private fun setShowVariations(state: MutableState<Boolean>, value: Boolean) { state.value = value }
