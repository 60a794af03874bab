package by.cyleza.marketplace.presentation.ui.profile.vendor

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import by.cyleza.marketplace.data.api.AddProductMobileRequest
import by.cyleza.marketplace.presentation.viewmodels.VendorViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private fun generateVariations(
    context: Context,
    attributesState: MutableState<List<Attribute>>,
    variationsState: MutableState<List<Variation>>,
    showVariationsState: MutableState<Boolean>
) {
    // Attributes with a blank name or no values are dropped, because a single empty value list
    // would make the product below empty.
    val validAttributes = attributes(attributesState).filter { it.name.isNotEmpty() && it.values.isNotEmpty() }
    if (validAttributes.isEmpty()) {
        Toast.makeText(context, "Добавьте атрибуты со значениями", Toast.LENGTH_SHORT).show()
        return
    }

    // Cartesian product of the values of all valid attributes
    var combinations = listOf(mapOf<String, String>())
    for (attr in validAttributes) {
        val newCombinations = mutableListOf<Map<String, String>>()
        for (combination in combinations) {
            for (value in attr.values) {
                val newCombination = combination.toMutableMap()
                // Keys are attribute names, so two attributes with the same name share one key and
                // produce repeated combinations.
                newCombination[attr.name] = value
                newCombinations.add(newCombination)
            }
        }
        combinations = newCombinations
    }

    // The limit is checked only after the full product is built. For example, three attributes
    // with 5 values each give 5 × 5 × 5 = 125 combinations, which is rejected here.
    if (combinations.size > 100) {
        Toast.makeText(context, "Слишком много вариаций (${combinations.size})", Toast.LENGTH_SHORT).show()
        return
    }

    // SKU, price and stock start blank for the user to fill in for each variation.
    val variations = combinations.map { combo ->
        Variation(
            attributes = combo,
            sku = "",
            price = "",
            stockQuantity = ""
        )
    }

    setVariations(variationsState, variations)
    setShowVariations(showVariationsState, true)
}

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
        stock(stockState).isEmpty() || stock(stockState).toIntOrNull() == null || stock(stockState).toInt() < 0 -> {
            Toast.makeText(context, "Введите корректное количество", Toast.LENGTH_SHORT).show()
        }
        else -> {
            setIsSaving(isSavingState, true)

            val request = AddProductMobileRequest(
                name = productName(productNameState),
                description = productDescription(productDescriptionState),
                shortDescription = shortDescription(shortDescriptionState),
                sku = sku(skuState),
                price = price(priceState),
                quantity = stock(stockState).toInt(),
                minOrder = minQuantity(minQuantityState).toIntOrNull() ?: 2,
                unit = unit(unitState),
                categoryIds = selectedCategories(selectedCategoriesState),
                brandId = selectedBrand(selectedBrandState),
                shippingLength = shippingLength(shippingLengthState).toDoubleOrNull() ?: 0.0,
                shippingWidth = shippingWidth(shippingWidthState).toDoubleOrNull() ?: 0.0,
                shippingHeight = shippingHeight(shippingHeightState).toDoubleOrNull() ?: 0.0,
                shippingWeight = shippingWeight(shippingWeightState).toDoubleOrNull()
            )

            scope.launch {
                try {
                    val success = if (isEdit) {
                        viewModel.updateProductMobile(productId, request)
                    } else {
                        viewModel.addProductMobile(request)
                    }

                    // The saving flag is cleared on success, on a false result, and in the catch
                    // block.
                    setIsSaving(isSavingState, false)

                    if (success) {
                        Toast.makeText(
                            context,
                            if (isEdit) "Товар обновлен!" else "Товар добавлен!",
                            Toast.LENGTH_SHORT
                        ).show()
                        // onSave runs only when the view model reports success.
                        onSave()
                    } else {
                        Toast.makeText(context, "Ошибка сохранения", Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    setIsSaving(isSavingState, false)
                    Toast.makeText(context, "Ошибка: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
