// Stand-in for the shop server (NOT the real shop): what the stand-in holds while it runs.
// It starts from shop-data.json (test classpath) and keeps users, tokens, carts, orders,
// messages, uploads and vendor products in memory. ShopServer answers HTTP from it.
package stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import java.io.File
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.UUID

class UserRec(
    var id: Int = 0, var email: String = "", var password: String = "", var username: String = "",
    var first_name: String? = null, var last_name: String? = null, var phone: String? = null,
    var user_type: String = "customer", var company_name: String? = null, var country: String? = null,
    var vendor_status: String? = null, var tariff: Int? = null, var tariff_status: String? = null,
    var tariff_expiry: String? = null
) {
    val displayName: String get() = company_name ?: listOfNotNull(first_name, last_name).joinToString(" ").ifBlank { username }
}

class ProductRec(
    var id: Int = 0, var name: String = "", var price: String = "0", var regular_price: String? = null,
    var sale_price: String? = null, var description: String? = null, var short_description: String? = null,
    var sku: String? = null, var unit: String? = null, var stock: Int = 0, var min_quantity: Int = 2,
    var categories: List<Int> = emptyList(), var brand: Int? = null, var vendor_id: Int = 0,
    /** how many placeholder pictures the product has: images/<id*10+k>.png, k = 1..images */
    var images: Int = 1,
    var delivery_status: String? = null, var delivery_icon: String? = null, var delivery_text: String? = null,
    var average_rating: String = "0", var rating_count: Int = 0,
    var shipping_length: Double? = null, var shipping_width: Double? = null,
    var shipping_height: Double? = null, var shipping_weight: Double? = null,
    var date_created: String = "", var status: String = "publish",
    /** true for products a vendor added through the API while the stand-in runs */
    var added: Boolean = false
)

class OrderLine(var product_id: Int = 0, var quantity: Int = 0, var name: String = "", var price: String = "0")
class Address(
    var first_name: String = "", var last_name: String = "", var address_1: String = "",
    var city: String = "", var phone: String = ""
)
class OrderRec(
    var id: Int = 0, var user_id: Int = 0, var status: String = "processing", var date_created: String = "",
    var items: MutableList<OrderLine> = mutableListOf(), var shipping: Address? = null,
    var payment_method: String = "invoice"
) {
    val number: String get() = id.toString()
    fun total(filter: (OrderLine) -> Boolean = { true }): Double =
        items.filter(filter).sumOf { (it.price.toDoubleOrNull() ?: 0.0) * it.quantity }
}

/** One chat message. user_id is the buyer side (0 = guest), vendor_id the seller, from the sender. */
class MessageRec(
    var id: Int = 0, var user_id: Int = 0, var vendor_id: Int = 0, var product_id: Int = 0, var from: Int = 0,
    var subject: String = "", var message: String = "", var date: String = "", var read: Boolean = false,
    var attachments: List<String>? = null, var guest_email: String? = null, var guest_name: String? = null
)

class UploadRec(
    val id: Int, val name: String, val type: String, val userId: Int, val mime: String,
    val bytes: ByteArray, val url: String
)

class TariffRec(var id: Int = 0, var name: String = "", var price: String = "", var period: String = "", var description: String = "")
class TermRec(var id: Int = 0, var name: String = "", var slug: String? = null, var parent: Int? = null)
class PageRec(var id: Int = 0, var slug: String = "", var title: String = "", var content: String = "")
class Rates(var base: String = "CNY", var rates: Map<String, Double> = emptyMap())

class ShopData(
    var users: MutableList<UserRec> = mutableListOf(), var categories: List<TermRec> = emptyList(),
    var brands: List<TermRec> = emptyList(), var exchange_rates: Rates = Rates(),
    var tariffs: List<TariffRec> = emptyList(), var pages: List<PageRec> = emptyList(),
    var products: MutableList<ProductRec> = mutableListOf(), var orders: MutableList<OrderRec> = mutableListOf(),
    var messages: MutableList<MessageRec> = mutableListOf()
)

/** All state of one stand-in instance. Every access goes through `synchronized(this)`. */
class ShopStore(json: String) {
    val data: ShopData = Gson().fromJson(json, ShopData::class.java)
    val tokens = mutableMapOf<String, Int>()
    val carts = mutableMapOf<Int, LinkedHashMap<Int, Int>>()          // user id -> product id -> quantity
    val uploads = mutableListOf<UploadRec>()
    val views = mutableMapOf<Int, Int>()                               // product id -> times served
    val visitors = mutableMapOf<Int, MutableSet<String>>()             // vendor id -> clients served its products
    private var nextProductId = (data.products.maxOfOrNull { it.id } ?: 100) + 1
    private var nextOrderId = (data.orders.maxOfOrNull { it.id } ?: 1000) + 1
    private var nextMessageId = (data.messages.maxOfOrNull { it.id } ?: 0) + 1
    private var nextUserId = (data.users.maxOfOrNull { it.id } ?: 0) + 1

    init {
        // seed orders name only product and quantity: take name and price from the catalog
        data.orders.forEach { o -> o.items.forEach { l -> product(l.product_id)?.let { l.name = it.name; l.price = it.price } } }
    }

    fun user(id: Int) = data.users.find { it.id == id }
    fun userByEmail(email: String) = data.users.find { it.email.equals(email.trim(), ignoreCase = true) }
    fun userByToken(token: String?) = token?.let { tokens[it] }?.let { user(it) }
    fun product(id: Int) = data.products.find { it.id == id }

    fun login(email: String, password: String): Pair<String, UserRec>? {
        val u = userByEmail(email) ?: return null
        if (u.password != password) return null
        return issueToken(u) to u
    }

    fun issueToken(u: UserRec): String = ("tfsr_" + UUID.randomUUID().toString().replace("-", "")).also { tokens[it] = u.id }

    fun register(email: String, password: String, type: String, country: String?, company: String?, phone: String?, contact: String?): UserRec {
        val u = UserRec(
            id = nextUserId++, email = email.trim(), password = password, username = email.trim().substringBefore("@"),
            first_name = contact, phone = phone, user_type = if (type == "vendor") "vendor" else "customer",
            company_name = company, country = country, vendor_status = if (type == "vendor") "active" else null
        )
        data.users.add(u)
        return u
    }

    /** Catalog order: newest first, so products a vendor adds show on page 1. */
    fun catalog(search: String?, vendorId: Int?): List<ProductRec> = data.products
        .filter { it.status == "publish" }
        .filter { search.isNullOrEmpty() || it.name.contains(search, ignoreCase = true) }
        .filter { vendorId == null || it.vendor_id == vendorId }
        .sortedByDescending { it.id }

    fun countServed(products: List<ProductRec>, client: String) = products.forEach {
        views[it.id] = (views[it.id] ?: 0) + 1
        visitors.getOrPut(it.vendor_id) { mutableSetOf() }.add(client)
    }

    fun cart(userId: Int) = carts.getOrPut(userId) { LinkedHashMap() }

    /** Returns the new order, or the text of what is wrong. Prices are the shop's, stock is taken. */
    fun createOrder(userId: Int, items: List<Pair<Int, Int>>, shipping: Address?, payment: String): Any {
        if (items.isEmpty()) return "Корзина пуста"
        for ((pid, qty) in items) {
            val p = product(pid) ?: return "Товар $pid не найден"
            if (qty < 1) return "Неверное количество товара «${p.name}»"
            if (qty > p.stock) return "Недостаточно товара «${p.name}» на складе (есть ${p.stock})"
        }
        val order = OrderRec(
            id = nextOrderId++, user_id = userId, status = "processing", date_created = now(),
            items = items.map { (pid, qty) -> product(pid)!!.let { OrderLine(pid, qty, it.name, it.price) } }.toMutableList(),
            shipping = shipping, payment_method = payment
        )
        order.items.forEach { l -> product(l.product_id)!!.stock -= l.quantity }
        data.orders.add(order)
        carts.remove(userId)
        return order
    }

    fun addMessage(userId: Int, vendorId: Int, productId: Int, from: Int, subject: String, text: String,
                   attachments: List<String>? = null, guestEmail: String? = null, guestName: String? = null): MessageRec =
        MessageRec(nextMessageId++, userId, vendorId, productId, from, subject, text, now(), false, attachments, guestEmail, guestName)
            .also { data.messages.add(it) }

    /** Messages of a user's conversations: as buyer (user_id) or as seller (vendor_id). */
    fun messagesOf(userId: Int) = data.messages.filter { it.user_id == userId || it.vendor_id == userId }

    /** A message is read by its recipient: the side that did not send it. */
    fun markRead(ids: List<Int>, reader: Int): Int {
        var n = 0
        data.messages.filter { it.id in ids && it.from != reader && (it.user_id == reader || it.vendor_id == reader) && !it.read }
            .forEach { it.read = true; n++ }
        return n
    }

    fun addUpload(name: String, type: String, userId: Int, mime: String, bytes: ByteArray, base: String): UploadRec {
        val id = uploads.size + 1
        val safe = name.replace(Regex("[^A-Za-z0-9._-]"), "_")
        return UploadRec(id, name, type, userId, mime, bytes, "${base}wp-content/uploads/tfsr/$id/$safe").also { uploads.add(it) }
    }

    /** Adds (p == null) or edits a vendor product from the AddProductMobileRequest JSON keys. */
    fun saveProduct(p: ProductRec?, vendor: UserRec, f: JsonObject): ProductRec {
        fun str(k: String) = f.get(k)?.takeUnless { it.isJsonNull }?.asString
        fun int(k: String) = f.get(k)?.takeUnless { it.isJsonNull }?.asInt
        fun dbl(k: String) = f.get(k)?.takeUnless { it.isJsonNull }?.asDouble
        val rec = p ?: ProductRec(id = nextProductId++, vendor_id = vendor.id, date_created = now(), added = true)
        rec.name = str("product_name")!!.trim()
        rec.price = str("price")!!.trim()
        rec.regular_price = rec.price
        rec.description = str("product_description") ?: rec.description
        rec.short_description = str("product_short_description") ?: rec.short_description
        rec.sku = str("sku") ?: rec.sku
        rec.stock = int("stock") ?: rec.stock
        rec.min_quantity = int("min_quantity") ?: rec.min_quantity
        rec.unit = str("unit") ?: rec.unit
        f.get("categories")?.takeIf { it.isJsonArray }?.let { a -> rec.categories = a.asJsonArray.map { it.asInt } }
        rec.brand = int("brand") ?: rec.brand
        rec.shipping_length = dbl("shipping_length") ?: rec.shipping_length
        rec.shipping_width = dbl("shipping_width") ?: rec.shipping_width
        rec.shipping_height = dbl("shipping_height") ?: rec.shipping_height
        rec.shipping_weight = dbl("shipping_weight") ?: rec.shipping_weight
        if (p == null) data.products.add(rec)
        return rec
    }

    companion object {
        val ISO: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")
        fun now(): String = LocalDateTime.now().format(ISO)

        /** shop-data.json from the classpath (tests), else stubs/data/shop-data.json from the working directory. */
        fun loadDefault(): ShopStore {
            val text = ShopStore::class.java.getResourceAsStream("/shop-data.json")?.use { it.readBytes().toString(Charsets.UTF_8) }
                ?: File("stubs/data/shop-data.json").readText()
            return ShopStore(text)
        }
    }
}
