package by.cyleza.marketplace.data.local

import android.content.Context
import android.util.Log

import by.cyleza.marketplace.data.models.Product

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Кэш каталога на устройстве (SharedPreferences, JSON), чтобы при запуске сразу показать товары.
 */
class ProductCacheManager(context: Context) {
    private val prefs = context.getSharedPreferences("product_cache", Context.MODE_PRIVATE)
    private val gson = Gson()

    fun getProducts(): List<Product> {
        // Nothing saved yet gives an empty list.
        val json = prefs.getString("products", null) ?: return emptyList()
        return try {
            // Unreadable JSON is logged and treated as an empty cache instead of throwing.
            gson.fromJson(json, object : TypeToken<List<Product>>() {}.type)
        } catch (e: Exception) {
            Log.e("TFSR_DEBUG", "❌ Кэш товаров не прочитан: ${e.message}")
            emptyList()
        }
    }

    // A saved page updates the products already cached by id and appends the new ones, so the
    // cache keeps page order across loads.
    fun saveProducts(products: List<Product>) {
        val merged = LinkedHashMap<Int, Product>()
        // Cached items go in first, then the new page. An existing id keeps its place but takes
        // the new values. Example: cache [1, 2] plus page [2, 3] gives [1, 2 (new), 3].
        getProducts().forEach { merged[it.id] = it }
        products.forEach { merged[it.id] = it }
        // apply() writes to disk in the background. An immediate getProducts already reads the new
        // value.
        prefs.edit().putString("products", gson.toJson(merged.values.toList())).apply()
    }

    fun clearCache() {
        prefs.edit().remove("products").apply()
    }
}
