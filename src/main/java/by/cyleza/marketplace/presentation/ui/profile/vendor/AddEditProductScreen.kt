package by.cyleza.marketplace.presentation.ui.profile.vendor

import android.net.Uri
import android.util.Log
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.core.net.toUri
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import by.cyleza.marketplace.data.api.Brand
import by.cyleza.marketplace.data.api.Category

@Composable
fun AddEditProductScreen(
    navController: NavController,
    initialProductId: Int?,
    viewModel: AddEditProductViewModel = hiltViewModel()
) {
    var isLoading by remember { mutableStateOf(false) }
    var isSaving by remember { mutableStateOf(false) }
    var productType by remember { mutableStateOf("simple") }
    var productName by remember { mutableStateOf("") }
    var productDescription by remember { mutableStateOf("") }
    var shortDescription by remember { mutableStateOf("") }
    var sku by remember { mutableStateOf("") }
    var price by remember { mutableStateOf("") }
    var stock by remember { mutableStateOf("") }
    var minQuantity by remember { mutableStateOf("2") }
    var unit by remember { mutableStateOf("шт") }
    var shippingLength by remember { mutableStateOf("") }
    var shippingWidth by remember { mutableStateOf("") }
    var shippingHeight by remember { mutableStateOf("") }
    var shippingWeight by remember { mutableStateOf("") }
    var mainImageUri by remember { mutableStateOf<Uri?>(null) }
    var galleryImages by remember { mutableStateOf<List<Uri>>(emptyList()) }

    var categoriesList by remember { mutableStateOf<List<Category>>(emptyList()) }
    var brandsList by remember { mutableStateOf<List<Brand>>(emptyList()) }
    var selectedCategories by remember { mutableStateOf<List<Int>>(emptyList()) }
    var selectedBrand by remember { mutableStateOf<Int?>(null) }
    var isLoadingCategories by remember { mutableStateOf(false) }
    var showCategoryDialog by remember { mutableStateOf(false) }
    var tempSelectedCategories by remember { mutableStateOf<List<Int>>(emptyList()) }
    var showBrandDialog by remember { mutableStateOf(false) }

    var attributes by remember { mutableStateOf<List<Attribute>>(emptyList()) }
    var variations by remember { mutableStateOf<List<Variation>>(emptyList()) }

    var showVariations by remember { mutableStateOf(false) }

    val isEditMode = initialProductId != null

    LaunchedEffect(Unit) {
        isLoadingCategories = true
        categoriesList = viewModel.getAllCategories()
        brandsList = viewModel.getAllBrands()
        isLoadingCategories = false

        if (initialProductId != null) {
            isLoading = true
            val product = viewModel.getProductById(initialProductId)
            if (product != null) {
                // A non-empty availableVariations list outranks the type field, so such a product
                // is treated as "variable" even if its type is "variation". Any other type becomes
                // "simple".
                productType = when {
                    product.availableVariations.isNotEmpty() -> "variable"
                    product.type == "variation" -> "variation"
                    else -> "simple"
                }
                productName = product.name ?: ""
                productDescription = product.description ?: ""
                shortDescription = product.shortDescription ?: ""
                sku = product.sku ?: ""
                // Price falls back to regularPrice, then to an empty string.
                price = product.price ?: product.regularPrice ?: ""
                stock = product.stockQuantity?.toString() ?: ""
                minQuantity = product.minimumQuantity?.toString() ?: "2"
                unit = product.soldBy ?: "шт"
                selectedCategories = product.categories?.mapNotNull { it.id } ?: emptyList()
                selectedBrand = product.brands?.firstOrNull()?.id
                categoriesList = viewModel.getAllCategories()
                val globalAttrs = viewModel.getAllGlobalAttributes()
                val rawAttributes = product.getAttributesAsList()
                // Attributes are matched to global ones by exact name, taking the first match.
                // With no match, globalId stays 0.
                attributes = rawAttributes.map { rawAttr ->
                    val matchedGlobalAttr = globalAttrs.find { it.name == rawAttr.name }
                    Attribute(
                        name = rawAttr.name,
                        options = rawAttr.options,
                        globalId = matchedGlobalAttr?.id ?: 0
                    )
                }
                variations = product.getVariationsAsList()
                // The first image becomes the main image and the rest fill the gallery. Gallery
                // entries with a null src are dropped, and a null src on the first image clears
                // the main image.
                product.images?.let { allImages ->
                    mainImageUri = allImages.firstOrNull()?.src?.toUri()
                    galleryImages = allImages.drop(1).mapNotNull { it.src?.toUri() }
                }
                // Shipping fields are overwritten only when length or weight is present. Width or
                // height alone leaves all four at their current values.
                if (product.length != null || product.weight != null) {
                    shippingLength = product.length ?: ""
                    shippingWidth = product.width ?: ""
                    shippingHeight = product.height ?: ""
                    shippingWeight = product.weight ?: ""
                }
                Log.i("EditProduct", "Товар ${product.id} загружен успешно")
            }
            // Loading is cleared even when no product is returned, so the form stays at its
            // defaults.
            isLoading = false
        }
    }

    val uploadProgress by viewModel.uploadProgress.collectAsState()

    val imagePickerMain = rememberLauncherForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri -> uri?.let { mainImageUri = it } }

    // Each pick is appended, so the same Uri can appear more than once. A cancelled pick gives
    // null and changes nothing.
    val imagePickerGallery = rememberLauncherForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri -> uri?.let { galleryImages = galleryImages + it } }

    fun addAttribute() {
        val newAttributes = attributes + Attribute("", emptyList())
        attributes = newAttributes
    }

    fun removeAttribute(index: Int) {
        // Working on a copy gives the state a new list, so Compose recomposes. An index outside 0
        // until size throws.
        val newAttributes = attributes.toMutableList()
        newAttributes.removeAt(index)
        attributes = newAttributes
    }

}
