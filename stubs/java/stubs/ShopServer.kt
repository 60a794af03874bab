// Stand-in for the shop server (NOT the real shop): a small HTTP server that answers the paths the
// app's Retrofit interfaces call on the WordPress + WooCommerce shop and its wp-json/tfsr/v1 API,
// in the JSON shapes the app's response classes read. Data starts from shop-data.json (ShopStore)
// and is kept in memory while it runs. JDK HttpServer + Gson only.
// In tests: ShopServer().start(), then point ApiClient.baseUrl at server.url; stop() after.
// From the command line: main [port] (default 8080) serves http://127.0.0.1:<port>/.
package stubs

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.zip.CRC32
import java.util.zip.Deflater

class ShopServer(private val port: Int = 0) {
    val store: ShopStore = ShopStore.loadDefault()
    private var http: HttpServer? = null
    private var pool: ExecutorService? = null
    private val gson: Gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()

    val url: String get() = "http://127.0.0.1:${http!!.address.port}/"

    fun start(): ShopServer {
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        pool = Executors.newCachedThreadPool { r -> Thread(r, "shop-stand-in").apply { isDaemon = true } }
        server.executor = pool
        server.createContext("/") { ex -> handle(ex) }
        server.start()
        http = server
        return this
    }

    fun stop() {
        http?.stop(0)
        pool?.shutdownNow()
        http = null
    }

    // ---- read/write access for tests (copies, taken under the store's lock) ----
    val orders: List<OrderRec> get() = synchronized(store) { store.data.orders.toList() }
    val messages: List<MessageRec> get() = synchronized(store) { store.data.messages.toList() }
    val products: List<ProductRec> get() = synchronized(store) { store.data.products.toList() }
    val users: List<UserRec> get() = synchronized(store) { store.data.users.toList() }
    val uploads: List<UploadRec> get() = synchronized(store) { store.uploads.toList() }
    fun cartOf(userId: Int): Map<Int, Int> = synchronized(store) { store.carts[userId]?.toMap() ?: emptyMap() }

    /** A vendor's answer to a buyer about a product, unread until the buyer marks it read. */
    fun addVendorReply(vendorId: Int, userId: Int, productId: Int, text: String): MessageRec = synchronized(store) {
        store.addMessage(userId, vendorId, productId, vendorId, store.product(productId)?.name ?: "", text)
    }

    /** A valid token for a stand-in account, as a login would issue it. */
    fun tokenFor(email: String): String = synchronized(store) { store.issueToken(store.userByEmail(email)!!) }

    // ---- HTTP ----

    private class Res(val status: Int, val body: ByteArray, val type: String = "application/json; charset=UTF-8",
                      val headers: Map<String, String> = emptyMap())

    private inner class Call(val ex: HttpExchange) {
        val method: String = ex.requestMethod.uppercase()
        val path: String = ex.requestURI.rawPath.trim('/').split('/').joinToString("/") { dec(it) }
        val query: Map<String, String> = form(ex.requestURI.rawQuery)
        val body: ByteArray = ex.requestBody.readBytes()
        val base: String = ex.requestHeaders.getFirst("Host")?.let { "http://$it/" } ?: url
        val token: String? = ex.requestHeaders.getFirst("X-Auth-Token")
            ?: ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
            ?: query["token"]
        val json: JsonObject by lazy {
            runCatching { JsonParser.parseString(String(body, Charsets.UTF_8)).asJsonObject }.getOrElse { JsonObject() }
        }
        val fields: Map<String, String> by lazy { form(String(body, Charsets.UTF_8)) }
        val user: UserRec? get() = store.userByToken(token)
        val client: String get() = user?.let { "user:${it.id}" } ?: "guest:${ex.remoteAddress.address.hostAddress}"
        fun int(name: String): Int? = query[name]?.toIntOrNull()
    }

    private fun handle(ex: HttpExchange) {
        val res = try {
            val call = Call(ex)
            synchronized(store) { route(call) }
        } catch (e: Exception) {
            e.printStackTrace()
            err(500, "internal_error", e.toString())
        }
        res.headers.forEach { (k, v) -> ex.responseHeaders.add(k, v) }
        ex.responseHeaders.add("Content-Type", res.type)
        ex.sendResponseHeaders(res.status, if (res.body.isEmpty()) -1 else res.body.size.toLong())
        if (res.body.isNotEmpty()) ex.responseBody.use { it.write(res.body) }
        ex.close()
    }

    private fun route(c: Call): Res {
        val p = c.path
        return when {
            c.method == "GET" && p.matches(Regex("images/\\d+\\.png")) ->
                Res(200, placeholderPng(p.removePrefix("images/").removeSuffix(".png").toInt()), "image/png")
            c.method == "GET" && p.startsWith("wp-content/uploads/tfsr/") -> {
                val u = store.uploads.find { it.id == p.split('/').getOrNull(3)?.toIntOrNull() }
                if (u == null) err(404, "not_found", "Файл не найден") else Res(200, u.bytes, u.mime)
            }
            c.method == "POST" && p == "wp-admin/admin-ajax.php" -> ajax(c)
            p.startsWith("wp-json/wc/v3/") -> wc(c, p.removePrefix("wp-json/wc/v3/"))
            p.startsWith("wp-json/wp/v2/") -> wp(c, p.removePrefix("wp-json/wp/v2/"))
            p.startsWith("wp-json/tfsr/v1/") -> tfsr(c, p.removePrefix("wp-json/tfsr/v1/"))
            else -> err(404, "rest_no_route", "Маршрут не найден: ${c.method} /$p")
        }
    }

    // ---- WordPress: admin-ajax (login, registration) and pages ----

    private fun ajax(c: Call): Res = when (c.fields["action"]) {
        "tfsr_app_login" -> login(c.fields["log"] ?: "", c.fields["pwd"] ?: "")
        "tfsr_register_user" -> register(c.fields)
        else -> Res(400, "0".toByteArray(), "text/html; charset=UTF-8")
    }

    private fun login(email: String, password: String): Res {
        if (email.isBlank() || password.isEmpty()) return ok("success" to false, "message" to "Введите e-mail и пароль")
        val (token, u) = store.login(email, password) ?: return ok("success" to false, "message" to "Неверный e-mail или пароль")
        return ok("success" to true, "message" to "Вход выполнен", "data" to mapOf("token" to token, "user" to userJson(u)))
    }

    private fun userJson(u: UserRec) = linkedMapOf(
        "id" to u.id, "username" to u.username, "email" to u.email, "first_name" to u.first_name,
        "last_name" to u.last_name, "phone" to u.phone, "user_type" to u.user_type, "company_name" to u.company_name,
        "country" to u.country, "vendor_status" to u.vendor_status,
        "tariff" to u.tariff?.let { id -> store.data.tariffs.find { it.id == id }?.name },
        "tariff_status" to u.tariff_status, "tariff_expiry" to u.tariff_expiry
    )

    private fun register(f: Map<String, String>): Res {
        val country = f["tfsr_vendor_country"]
        val email = f["email"]?.trim() ?: ""
        // the password, company and contact fields carry the country's prefix (RU has none)
        val pre = when (country) { "BY" -> "tfsr_by_"; "CN" -> "tfsr_cn_"; else -> "tfsr_" }
        val password = f["${pre}password"]?.takeIf { it.isNotEmpty() } ?: f["tfsr_password"] ?: ""
        return when {
            !email.matches(Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) -> ok("success" to false, "message" to "Некорректный e-mail")
            password.length < 6 -> ok("success" to false, "message" to "Пароль должен быть не короче 6 символов")
            store.userByEmail(email) != null -> ok("success" to false, "message" to "Пользователь с таким e-mail уже зарегистрирован")
            else -> {
                store.register(email, password, f["tfsr_user_type"] ?: "customer", country,
                    f["${pre}company_name"], f["${pre}phone"], f["${pre}contact_person"])
                ok("success" to true, "message" to "Регистрация прошла успешно",
                    "data" to mapOf("message" to "Регистрация прошла успешно", "redirect" to "/my-account/"))
            }
        }
    }

    private fun wp(c: Call, r: String): Res {
        val pages = store.data.pages
        return when {
            // WordPress's pages endpoint pages its results, 10 per page by default, and sends
            // X-WP-Total and X-WP-TotalPages. Here every matching page is returned at once,
            // without those headers, and each is reported with status publish.
            c.method == "GET" && r == "pages" ->
                json(pages.filter { c.query["slug"] == null || it.slug == c.query["slug"] }.map { pageJson(it, c.base) })
            c.method == "GET" && r.matches(Regex("pages/\\d+")) ->
                pages.find { it.id == r.substringAfter('/').toInt() }?.let { json(pageJson(it, c.base)) }
                    ?: err(404, "rest_post_invalid_id", "Неверный ID записи.")
            else -> err(404, "rest_no_route", "Маршрут не найден")
        }
    }

    private fun pageJson(p: PageRec, base: String): Map<String, Any?> {
        val firstParagraph = Regex("<p>(.*?)</p>").find(p.content)?.groupValues?.get(1) ?: p.content
        return linkedMapOf(
            "id" to p.id, "slug" to p.slug, "status" to "publish", "type" to "page", "link" to "$base${p.slug}/",
            "title" to mapOf("rendered" to p.title),
            "content" to mapOf("rendered" to p.content, "protected" to false),
            "excerpt" to mapOf("rendered" to "<p>${firstParagraph.replace(Regex("<[^>]+>"), "")}</p>\n", "protected" to false)
        )
    }

    // ---- WooCommerce wc/v3 (consumer_key / consumer_secret accepted, not checked) ----

    private fun wc(c: Call, r: String): Res = when {
        // WooCommerce also filters and orders products by parameters such as orderby, order, tag,
        // sku and on_sale; this route reads only search, category, the price bounds and
        // stock_status, and ignores the rest.
        c.method == "GET" && r == "products" -> {
            var list = store.catalog(c.query["search"], null)
            c.int("category")?.let { cat -> list = list.filter { cat in it.categories } }
            c.query["min_price"]?.toDoubleOrNull()?.let { min -> list = list.filter { (it.price.toDoubleOrNull() ?: 0.0) >= min } }
            c.query["max_price"]?.toDoubleOrNull()?.let { max -> list = list.filter { (it.price.toDoubleOrNull() ?: 0.0) <= max } }
            c.query["stock_status"]?.let { s -> list = list.filter { stockStatus(it) == s } }
            val (page, total, pages) = page(c, list)
            store.countServed(page, c.client)
            json(page.map { productJson(it, c.base) }, mapOf("X-WP-Total" to "$total", "X-WP-TotalPages" to "$pages"))
        }
        c.method == "GET" && r.matches(Regex("products/\\d+")) -> {
            val p = store.product(r.substringAfter('/').toInt())?.takeIf { it.status == "publish" }
            if (p == null) err(404, "woocommerce_rest_product_invalid_id", "Неверный ID.")
            else { store.countServed(listOf(p), c.client); json(productJson(p, c.base)) }
        }
        // WooCommerce lists only customers unless a role parameter asks otherwise. Here every
        // user, vendors included, is listed with its user_type as role, and a role parameter is
        // ignored.
        c.method == "GET" && r == "customers" -> json(store.data.users
            .filter { c.query["email"] == null || it.email.equals(c.query["email"], ignoreCase = true) }
            .map { linkedMapOf("id" to it.id, "email" to it.email, "first_name" to it.first_name, "last_name" to it.last_name,
                "username" to it.username, "role" to it.user_type) })
        else -> err(404, "rest_no_route", "Маршрут не найден")
    }

    /** The requested page (page, per_page: 1..100, default 1 and 20), the total and the page count. */
    private fun <T> page(c: Call, list: List<T>): Triple<List<T>, Int, Int> {
        // WordPress and WooCommerce reject a per_page outside 1..100 or a page below 1 with a 400
        // error. Here such values are clamped instead: per_page 500 becomes 100 and page 0 becomes
        // 1.
        val per = (c.int("per_page") ?: 20).coerceIn(1, 100)
        val page = (c.int("page") ?: 1).coerceAtLeast(1)
        return Triple(list.drop((page - 1) * per).take(per), list.size, (list.size + per - 1) / per)
    }

    private fun stockStatus(p: ProductRec) = if (p.stock > 0) "instock" else "outofstock"

    private fun productJson(p: ProductRec, base: String): Map<String, Any?> = linkedMapOf(
        "id" to p.id, "name" to p.name, "status" to p.status, "price" to p.price, "regular_price" to p.regular_price,
        "sale_price" to p.sale_price, "description" to p.description, "short_description" to p.short_description,
        "images" to (1..p.images).map { k -> val n = p.id * 10 + k; mapOf("id" to n, "src" to "${base}images/$n.png", "alt" to p.name) },
        "categories" to p.categories.mapNotNull { id -> store.data.categories.find { it.id == id } }
            .map { mapOf("id" to it.id, "name" to it.name, "slug" to it.slug) },
        "stock_status" to stockStatus(p), "stock" to p.stock, "average_rating" to p.average_rating,
        "rating_count" to p.rating_count, "min_quantity" to p.min_quantity, "vendor_id" to p.vendor_id,
        "vendor_name" to store.user(p.vendor_id)?.displayName, "delivery_status" to p.delivery_status,
        "delivery_icon" to p.delivery_icon, "delivery_text" to p.delivery_text, "sku" to p.sku, "unit" to p.unit,
        "brand" to p.brand, "shipping_length" to p.shipping_length, "shipping_width" to p.shipping_width,
        "shipping_height" to p.shipping_height, "shipping_weight" to p.shipping_weight, "date_created" to p.date_created
    )

    // ---- tfsr/v1 ----

    private fun tfsr(c: Call, r: String): Res {
        val m = c.method
        val id = Regex("[a-z/-]+/(\\d+)").matchEntire(r)?.groupValues?.get(1)?.toInt()
        return when {
            m == "GET" && r == "products" -> {
                val (page, total, pages) = page(c, store.catalog(c.query["search"], c.int("user_id")))
                store.countServed(page, c.client)
                ok("success" to true, "products" to page.map { productJson(it, c.base) }, "total" to total,
                    "total_pages" to pages, "page" to (c.int("page") ?: 1))
            }
            m == "POST" && r == "auth" -> login(c.json.str("email") ?: "", c.json.str("password") ?: "")
            m == "GET" && r == "exchange-rates" -> store.data.exchange_rates.let {
                ok("success" to true, "base" to it.base, "rates" to it.rates, "updated" to ShopStore.now())
            }
            m == "GET" && r == "categories" -> ok("success" to true, "categories" to store.data.categories)
            m == "GET" && r == "brands" -> ok("success" to true, "brands" to store.data.brands.map { mapOf("id" to it.id, "name" to it.name, "slug" to it.slug) })
            r == "cart" || r.startsWith("cart/") -> cart(c, r)
            m == "GET" && r == "orders" -> {
                val u = c.user ?: return unauthorized()
                ok("success" to true, "orders" to store.data.orders.filter { it.user_id == u.id }.sortedByDescending { it.id }.map { orderJson(it) })
            }
            m == "POST" && r == "order" -> createOrder(c)
            r == "messages" || r.startsWith("messages/") -> messages(c, r)
            m == "POST" && r == "documents/upload" -> upload(c)
            m == "POST" && r == "product" -> saveProduct(c, null)
            r.matches(Regex("product/\\d+")) && m == "PUT" -> saveProduct(c, id)
            r.matches(Regex("product/\\d+")) && m == "DELETE" -> deleteProduct(c, id!!)
            r.startsWith("vendor/") -> vendor(c, r.removePrefix("vendor/"), id)
            else -> err(404, "rest_no_route", "Маршрут не найден: $m /wp-json/tfsr/v1/$r")
        }
    }

    private fun cart(c: Call, r: String): Res {
        val u = c.user ?: return unauthorized()
        val cart = store.cart(u.id)
        val pid = c.json.int("product_id")
        val qty = c.json.int("quantity")
        return when ("${c.method} $r") {
            "GET cart" -> ok("success" to true,
                "items" to cart.mapNotNull { (id, q) -> store.product(id)?.let { p ->
                    linkedMapOf("product_id" to id, "quantity" to q, "name" to p.name, "price" to p.price,
                        "image" to "${c.base}images/${p.id * 10 + 1}.png", "minQuantity" to p.min_quantity) } },
                "total" to money(cart.entries.sumOf { (id, q) -> (store.product(id)?.price?.toDoubleOrNull() ?: 0.0) * q }),
                "count" to cart.values.sum())
            "POST cart/add" -> {
                val p = pid?.let { store.product(it) } ?: return ok("success" to false, "message" to "Товар не найден")
                val want = (cart[p.id] ?: 0) + (qty ?: 1)
                if ((qty ?: 1) < 1) return ok("success" to false, "message" to "Неверное количество")
                if (want > p.stock) return ok("success" to false, "message" to "Недостаточно товара на складе (есть ${p.stock})")
                cart[p.id] = want
                ok("success" to true, "message" to "Товар добавлен в корзину")
            }
            "POST cart/update" -> {
                val p = pid?.let { store.product(it) } ?: return ok("success" to false, "message" to "Товар не найден")
                if ((qty ?: 0) > p.stock) return ok("success" to false, "message" to "Недостаточно товара на складе (есть ${p.stock})")
                if ((qty ?: 0) <= 0) cart.remove(p.id) else cart[p.id] = qty!!
                ok("success" to true, "message" to "Корзина обновлена")
            }
            "POST cart/remove" ->
                if (cart.remove(pid) != null) ok("success" to true, "message" to "Товар удалён из корзины")
                else ok("success" to false, "message" to "Товара нет в корзине")
            "POST cart/clear" -> { cart.clear(); ok("success" to true, "message" to "Корзина очищена") }
            "POST cart/sync" -> {
                cart.clear()
                c.json.arr("items").map { it.asJsonObject }.forEach { o ->
                    val p = store.product(o.int("product_id") ?: 0)
                    val q = o.int("quantity") ?: 0
                    if (p != null && q > 0) cart[p.id] = q
                }
                ok("success" to true, "message" to "Корзина синхронизирована", "count" to cart.size)
            }
            else -> err(404, "rest_no_route", "Маршрут не найден")
        }
    }

    /** A request without a token is a guest order (user id 0), known by its shipping address. */
    private fun createOrder(c: Call): Res {
        val items = c.json.arr("items").map { it.asJsonObject }.map { (it.int("product_id") ?: 0) to (it.int("quantity") ?: 0) }
        val shipping = c.json.get("shipping_address")?.takeIf { it.isJsonObject }?.let { gson.fromJson(it, Address::class.java) }
        return when (val result = store.createOrder(c.user?.id ?: 0, items, shipping, c.json.str("payment_method") ?: "invoice")) {
            is OrderRec -> ok("success" to true, "order" to orderJson(result), "message" to "Заказ №${result.number} оформлен")
            else -> ok("success" to false, "message" to result.toString())
        }
    }

    private fun orderJson(o: OrderRec): Map<String, Any?> = linkedMapOf(
        "id" to o.id, "number" to o.number, "status" to o.status, "date_created" to o.date_created,
        "total" to money(o.total()), "currency" to "CNY",
        "line_items" to o.items.map { l -> linkedMapOf("product_id" to l.product_id, "name" to l.name, "quantity" to l.quantity,
            "price" to l.price, "total" to money((l.price.toDoubleOrNull() ?: 0.0) * l.quantity)) },
        "shipping" to o.shipping, "payment_method" to o.payment_method
    )

    private fun messages(c: Call, r: String): Res = when ("${c.method} $r") {
        "GET messages" -> {
            val u = c.user ?: return unauthorized()
            ok("success" to true, "messages" to store.messagesOf(u.id).sortedBy { it.id }.map { messageJson(it, u.id) })
        }
        "POST messages" -> sendMessage(c)
        "POST messages/read" -> {
            val u = c.user ?: return unauthorized()
            val mid = c.json.int("message_id")
            val msg = store.messagesOf(u.id).find { it.id == mid }
            if (msg == null) ok("success" to false, "message" to "Сообщение не найдено")
            else ok("success" to true, "message" to "Сообщение прочитано", "updated_count" to store.markRead(listOf(msg.id), u.id))
        }
        "POST messages/read-bulk" -> {
            val u = c.user ?: return unauthorized()
            ok("success" to true, "updated_count" to store.markRead(c.json.arr("message_ids").map { it.asInt }, u.id))
        }
        else -> err(404, "rest_no_route", "Маршрут не найден")
    }

    private fun sendMessage(c: Call): Res {
        val b = c.json
        val sender = c.user
        val guestEmail = b.str("guest_email")
        if (sender == null && (guestEmail.isNullOrBlank() || (b.int("user_id") ?: 0) != 0)) return unauthorized()
        val vendor = store.user(b.int("vendor_id") ?: 0)?.takeIf { it.user_type == "vendor" }
            ?: return ok("success" to false, "message" to "Продавец не найден")
        val productId = b.int("product_id") ?: 0
        if (productId > 0 && store.product(productId) == null) return ok("success" to false, "message" to "Товар не найден")
        val text = b.str("message")?.trim() ?: ""
        if (text.isEmpty()) return ok("success" to false, "message" to "Введите текст сообщения")
        // a vendor writing in its own chat answers the buyer who last wrote about that product
        val buyer = if (sender != null && sender.id == vendor.id) {
            store.data.messages.lastOrNull { it.vendor_id == vendor.id && it.product_id == productId && it.user_id != vendor.id }?.user_id
                ?: return ok("success" to false, "message" to "Нет покупателя для ответа")
        } else sender?.id ?: 0
        val msg = store.addMessage(buyer, vendor.id, productId, sender?.id ?: 0, b.str("subject") ?: "", text,
            b.arr("attachments").map { it.asString }.ifEmpty { null }, guestEmail, b.str("guest_name"))
        return ok("success" to true, "message_id" to msg.id, "message" to "Сообщение отправлено")
    }

    private fun messageJson(m: MessageRec, viewer: Int): Map<String, Any?> {
        val from = store.user(m.from)
        return linkedMapOf(
            "id" to m.id, "from_user" to (from?.displayName ?: m.guest_name ?: "Гость"), "from_user_id" to m.from,
            "user_id" to m.user_id, "vendor_id" to m.vendor_id, "vendor_name" to store.user(m.vendor_id)?.displayName,
            "product_id" to m.product_id, "product_name" to store.product(m.product_id)?.name,
            "subject" to m.subject, "message" to m.message, "date" to displayDate(m.date),
            "is_own" to (m.from == viewer), "is_unread" to (m.from != viewer && !m.read), "is_read" to m.read,
            "attachments" to m.attachments?.map { u ->
                val up = store.uploads.find { it.url == u }
                linkedMapOf("url" to u, "type" to (up?.type ?: "file"), "name" to (up?.name ?: u.substringAfterLast('/')),
                    "size" to up?.bytes?.size?.toLong(), "mime_type" to up?.mime)
            }
        )
    }

    private fun upload(c: Call): Res {
        val parts = multipart(c)
        val file = parts.find { it.filename != null } ?: return err(400, "tfsr_no_file", "Файл не передан")
        fun text(name: String) = parts.find { it.name == name }?.text?.trim()?.removeSurrounding("\"")
        val owner = c.user?.id ?: text("user_id")?.toIntOrNull() ?: 0
        val up = store.addUpload(file.filename!!, text("type") ?: "document", owner, file.type ?: "application/octet-stream", file.data, c.base)
        return ok("success" to true, "message" to "Файл загружен", "url" to up.url,
            "document" to linkedMapOf("id" to up.id, "file_url" to up.url, "file_name" to up.name, "file_type" to up.mime,
                "file_size" to up.bytes.size, "type" to up.type))
    }

    // ---- vendor: own products, orders, stats, tariffs (X-Auth-Token) ----

    private fun asVendor(c: Call, block: (UserRec) -> Res): Res {
        val u = c.user ?: return unauthorized()
        return if (u.user_type == "vendor") block(u) else forbidden()
    }

    private fun saveProduct(c: Call, id: Int?): Res = asVendor(c) { v ->
        val existing = id?.let { store.product(it)?.takeIf { p -> p.vendor_id == v.id } }
        when {
            id != null && existing == null -> ok("success" to false, "message" to "Товар не найден")
            c.json.str("product_name").isNullOrBlank() -> ok("success" to false, "message" to "Укажите название товара")
            c.json.str("price")?.trim()?.toDoubleOrNull() == null -> ok("success" to false, "message" to "Укажите цену числом")
            else -> {
                val p = store.saveProduct(existing, v, c.json)
                ok("success" to true, "message" to if (id == null) "Товар добавлен" else "Товар обновлён", "product_id" to p.id)
            }
        }
    }

    private fun deleteProduct(c: Call, id: Int): Res = asVendor(c) { v ->
        val p = store.product(id)?.takeIf { it.vendor_id == v.id }
        if (p == null) ok("success" to false, "data" to "Товар не найден") else {
            store.data.products.remove(p)
            store.carts.values.forEach { it.remove(p.id) }
            ok("success" to true, "data" to "Товар удалён")
        }
    }

    private fun vendorProductJson(p: ProductRec) = linkedMapOf(
        "id" to p.id, "name" to p.name, "price" to (p.price.toDoubleOrNull() ?: 0.0), "min_quantity" to p.min_quantity,
        "sku" to p.sku, "stock" to p.stock, "status" to p.status
    )

    private fun vendor(c: Call, r: String, id: Int?): Res = asVendor(c) { v ->
        val own = store.data.products.filter { it.vendor_id == v.id }
        when {
            c.method == "GET" && r == "products" ->
                ok("success" to true, "products" to own.sortedByDescending { it.id }.map { vendorProductJson(it) })
            c.method == "GET" && r.matches(Regex("products/\\d+")) ->
                own.find { it.id == id }?.let { ok("success" to true, "product" to vendorProductJson(it)) }
                    ?: ok("success" to false, "message" to "Товар не найден")
            c.method == "GET" && r == "orders" -> {
                val mine = own.map { it.id }.toSet()
                json(store.data.orders.filter { o -> o.items.any { it.product_id in mine } }.sortedByDescending { it.id }.map { o ->
                    linkedMapOf("id" to o.number, "date" to displayDate(o.date_created).substringBefore(' '),
                        "customer" to (store.user(o.user_id)?.displayName
                            ?: o.shipping?.let { "${it.first_name} ${it.last_name}".trim() } ?: "Покупатель"),
                        "total" to money(o.total { it.product_id in mine }), "status" to o.status)
                })
            }
            c.method == "GET" && r == "stats" -> json(linkedMapOf(
                "total_views" to own.sumOf { store.views[it.id] ?: 0 },
                "unique_visitors" to (store.visitors[v.id]?.size ?: 0),
                "products_count" to own.size,
                "new_products" to own.count { it.added }))
            c.method == "GET" && r == "tariffs" -> ok("success" to true,
                "tariffs" to store.data.tariffs.map { t -> linkedMapOf("id" to t.id, "name" to t.name, "price" to t.price,
                    "period" to t.period, "description" to t.description, "isCurrent" to (t.id == v.tariff)) },
                "currentTariff" to store.data.tariffs.find { it.id == v.tariff }?.name)
            else -> err(404, "rest_no_route", "Маршрут не найден")
        }
    }

    // ---- helpers ----

    private fun ok(vararg pairs: Pair<String, Any?>) = json(linkedMapOf(*pairs))
    private fun json(value: Any?, headers: Map<String, String> = emptyMap(), status: Int = 200) =
        Res(status, gson.toJson(value).toByteArray(Charsets.UTF_8), headers = headers)
    private fun err(status: Int, code: String, message: String) =
        json(linkedMapOf("success" to false, "code" to code, "message" to message, "data" to mapOf("status" to status)), status = status)
    private fun unauthorized() = err(401, "rest_forbidden", "Требуется авторизация")
    private fun forbidden() = err(403, "rest_forbidden", "Доступно только продавцам")
    private fun money(v: Double) = String.format(Locale.US, "%.2f", v)
    private fun displayDate(iso: String) = runCatching {
        LocalDateTime.parse(iso, ShopStore.ISO).format(DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm"))
    }.getOrDefault(iso)

    private fun JsonObject.str(k: String): String? = get(k)?.takeIf { it.isJsonPrimitive }?.asString
    private fun JsonObject.int(k: String): Int? = get(k)?.takeIf { it.isJsonPrimitive }?.asString?.toDoubleOrNull()?.toInt()
    private fun JsonObject.arr(k: String): JsonArray = get(k)?.takeIf { it.isJsonArray }?.asJsonArray ?: JsonArray()

    private class Part(val name: String?, val filename: String?, val type: String?, val data: ByteArray) {
        val text get() = String(data, Charsets.UTF_8)
    }

    private fun multipart(c: Call): List<Part> {
        val boundary = c.ex.requestHeaders.getFirst("Content-Type")?.substringAfter("boundary=", "")?.trim('"')
        if (boundary.isNullOrEmpty()) return emptyList()
        val body = c.body
        val delim = "--$boundary".toByteArray(Charsets.ISO_8859_1)
        val parts = mutableListOf<Part>()
        var start = indexOf(body, delim, 0)
        while (start >= 0) {
            val headStart = start + delim.size + 2                       // after "--boundary\r\n"
            val next = indexOf(body, delim, headStart)
            if (next < 0 || headStart >= body.size) break
            val sep = indexOf(body, "\r\n\r\n".toByteArray(), headStart)
            if (sep in 0 until next) {
                val head = String(body, headStart, sep - headStart, Charsets.UTF_8)
                val disp = head.lines().find { it.startsWith("Content-Disposition", true) } ?: ""
                fun attr(a: String) = Regex("$a=\"([^\"]*)\"").find(disp)?.groupValues?.get(1)
                val type = head.lines().find { it.startsWith("Content-Type", true) }?.substringAfter(':')?.trim()
                parts.add(Part(attr("name"), attr("filename"), type, body.copyOfRange(sep + 4, next - 2)))
            }
            start = next
        }
        return parts
    }

    private fun indexOf(a: ByteArray, b: ByteArray, from: Int): Int {
        outer@ for (i in from..a.size - b.size) {
            for (j in b.indices) if (a[i + j] != b[j]) continue@outer
            return i
        }
        return -1
    }

    companion object {
        private fun dec(s: String) = URLDecoder.decode(s, "UTF-8")

        fun form(s: String?): Map<String, String> = s.orEmpty().split('&').filter { it.isNotEmpty() }
            .associate { kv -> dec(kv.substringBefore('=')) to dec(kv.substringAfter('=', "")) }

        /** A 64x64 one-colour PNG, its tint taken from n so pictures differ. */
        fun placeholderPng(n: Int): ByteArray {
            val w = 64
            val rgb = intArrayOf(200 + n * 37 % 50, 200 + n * 53 % 50, 200 + n * 71 % 50)
            val raw = ByteArrayOutputStream()
            repeat(w) { raw.write(0); repeat(w) { rgb.forEach { raw.write(it) } } }
            val z = Deflater().run { setInput(raw.toByteArray()); finish(); val buf = ByteArray(65536); val k = deflate(buf); buf.copyOf(k) }
            val out = ByteArrayOutputStream()
            out.write(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10))
            fun chunk(type: String, d: ByteArray) {
                val t = type.toByteArray()
                out.write(int4(d.size)); out.write(t); out.write(d)
                out.write(int4(CRC32().apply { update(t); update(d) }.value.toInt()))
            }
            chunk("IHDR", int4(w) + int4(w) + byteArrayOf(8, 2, 0, 0, 0))
            chunk("IDAT", z)
            chunk("IEND", ByteArray(0))
            return out.toByteArray()
        }

        private fun int4(v: Int) = byteArrayOf((v ushr 24).toByte(), (v ushr 16).toByte(), (v ushr 8).toByte(), v.toByte())
    }
}

/** Command line: serves the stand-in on 127.0.0.1:<port> (default 8080) until stopped. */
fun main(args: Array<String>) {
    val server = ShopServer(args.getOrNull(0)?.toInt() ?: 8080).start()
    println("Stand-in shop server (not the real shop) at ${server.url}")
    Thread.currentThread().join()
}
