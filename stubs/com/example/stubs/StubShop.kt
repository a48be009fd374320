/*
 * STAND-IN, NOT THE REAL BACKEND: the in-memory shop behind StubShopServer. Its state does the
 * real work (catalogue, carts per user and their totals, coupons, shipping by province, orders
 * made from the cart, recipients, users and sessions, store status, custom content), so every
 * answer follows from that state and the request. Tests and the run set state through its
 * Kotlin API (closeStore, setOrderStatus, addProduct, ...).
 */
package com.example.stubs

import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Base64
import java.util.UUID

class StubShop(private val origin: String) {

    // ── State ────────────────────────────────────────────────────────────────

    class User(
        val id: Long, var username: String, var email: String, var password: String,
        var firstName: String = "", var lastName: String = "", var phone: String? = null,
        var postcode: String? = null, var address: String? = null, var city: String? = null, var state: String? = null
    )

    class Category(val id: Long, val name: String, val slug: String, val parent: Long = 0)

    class Variation(val id: Long, val attributes: Map<String, String>, val price: Double, val inStock: Boolean)

    class Product(
        val id: Long, val name: String, val price: Double, val categoryIds: List<Long>,
        val dateCreated: Instant, val inStock: Boolean = true,
        val attributeName: String? = null, val options: List<String> = emptyList(),
        val variations: List<Variation> = emptyList(),
        val relatedIds: List<Long> = emptyList(), val upsellIds: List<Long> = emptyList(),
        val crossSellIds: List<Long> = emptyList(), val requiresPickup: Boolean = false
    ) {
        val isVariable get() = variations.isNotEmpty()
    }

    class Review(val id: Long, val productId: Long, val reviewer: String, val text: String, val rating: Int)

    class CartItem(val key: String, val productId: Long, val variationId: Long, var quantity: Int, val attributes: Map<String, String>)

    class Cart {
        val items = mutableListOf<CartItem>()
        val coupons = mutableListOf<String>()
        var chosenMethodId: String? = null
    }

    class Recipient(
        val id: Long, var nombre: String, var apellidos: String, var direccion: String, var provincia: String,
        var municipio: String, var telefono: String, var principal: Boolean, var lat: Double?, var lng: Double?,
        val created: String
    )

    class Order(
        val id: Long, val userId: Long, var status: String, val items: List<Map<String, Any?>>,
        val subtotal: Double, val discount: Double, val shippingTotal: Double, val total: Double,
        val paymentMethod: String, val paymentTitle: String, val methodId: String?, val methodTitle: String?,
        val destinatarioId: Long?, val destinatarioName: String?, val note: String?, val billing: Map<String, Any?>,
        val created: Instant, var modified: Instant, var paid: Boolean = false,
        var zelleNumber: String? = null, var zelleDate: String? = null,
        var whatsappCount: Int = 0, var whatsappDate: String? = null
    )

    class Province(val id: String, val nombre: String, val municipios: List<Triple<String, String, String>>)

    private val users = mutableListOf<User>()
    private val sessions = mutableMapOf<String, Long>()
    private val categories = mutableListOf<Category>()
    private val products = mutableListOf<Product>()
    private val reviews = mutableListOf<Review>()
    private val carts = mutableMapOf<Long, Cart>()
    private val orders = mutableListOf<Order>()
    private val recipients = mutableMapOf<Long, MutableList<Recipient>>()
    private var nextId = 1000L

    var storeClosed = false; private set
    private var storeMessage = ""
    private var storeReason = "open"
    private var storeNextOpen: String? = null
    private var storeReopenDate: String? = null

    private var contentFields = listOf(
        "Atención al cliente: de lunes a sábado, de 9:00 a 18:00.",
        "Escríbenos a soporte@tienda.example",
        "WhatsApp: +1 305 555 0100",
        "Entregas en La Habana en 24-48 horas.",
        "Gracias por comprar con nosotros."
    )
    private var currentVersion = "1.3"
    private var updateUrl = ""

    val provinces = listOf(
        Province("LH", "La Habana", listOf(Triple("LH-PLAZA", "Plaza de la Revolución", "10400"), Triple("LH-CERRO", "Cerro", "12000"))),
        Province("MTZ", "Matanzas", listOf(Triple("MTZ-MTZ", "Matanzas", "40100"), Triple("MTZ-CARD", "Cárdenas", "42100"))),
        Province("SCU", "Santiago de Cuba", listOf(Triple("SCU-SCU", "Santiago de Cuba", "90100")))
    )

    init {
        users += User(1, "cliente", "cliente@example.com", "secreto123", "Ana", "Pérez", "+1 305 555 0101", "33101", "Calle 8 #100", "Miami", "FL")
        categories += Category(10, "Víveres", "viveres")
        categories += Category(11, "Granos", "granos", parent = 10)
        categories += Category(12, "Aceites", "aceites", parent = 10)
        categories += Category(20, "Carnes", "carnes")
        categories += Category(30, "Dulces", "dulces")
        val base = Instant.now().minus(30, ChronoUnit.DAYS)
        products += Product(101, "Arroz blanco 5 kg", 12.5, listOf(10, 11), base, relatedIds = listOf(102, 103), upsellIds = listOf(104), crossSellIds = listOf(105))
        products += Product(102, "Frijoles negros 1 kg", 4.25, listOf(10, 11), base)
        products += Product(103, "Aceite de girasol 1 L", 6.0, listOf(10, 12), base)
        products += Product(104, "Aceite de oliva 1 L", 11.0, listOf(10, 12), base)
        products += Product(105, "Azúcar 2 kg", 3.5, listOf(10), base)
        products += Product(106, "Café molido 250 g", 7.75, listOf(10), base, inStock = false)
        products += Product(
            201, "Pollo entero", 15.0, listOf(20), base, attributeName = "pa_tamano", options = listOf("pequeno", "grande"),
            variations = listOf(Variation(2011, mapOf("pa_tamano" to "pequeno"), 15.0, true), Variation(2012, mapOf("pa_tamano" to "grande"), 22.0, false))
        )
        products += Product(
            202, "Picadillo de res", 9.0, listOf(20), base, attributeName = "pa_tamano", options = listOf("pequeno", "grande"),
            variations = listOf(Variation(2021, mapOf("pa_tamano" to "pequeno"), 9.0, true), Variation(2022, mapOf("pa_tamano" to "grande"), 16.0, true))
        )
        products += Product(301, "Cake de cumpleaños", 30.0, listOf(30), base, requiresPickup = true)
        // Enough plain products for a second page of 20.
        for (i in 1..16) products += Product(400L + i, "Conserva surtida $i", 2.0 + i, listOf(10), base.plusSeconds(i * 60L))
        reviews += Review(1, 101, "Luis", "Muy buen arroz, llegó a tiempo.", 5)
        reviews += Review(2, 101, "Marta", "Correcto.", 4)
    }

    // ── Kotlin API for tests and the run ─────────────────────────────────────

    fun closeStore(message: String, reason: String = "outside_hours", nextOpen: String? = null, reopenDate: String? = null) {
        storeClosed = true; storeMessage = message; storeReason = reason; storeNextOpen = nextOpen; storeReopenDate = reopenDate
    }

    fun openStore() {
        storeClosed = false; storeMessage = ""; storeReason = "open"; storeNextOpen = null; storeReopenDate = null
    }

    fun setVersioning(version: String, url: String) { currentVersion = version; updateUrl = url }

    fun setCustomContent(vararg fields: String) { contentFields = fields.toList() }

    @Synchronized
    fun setOrderStatus(orderId: Long, status: String, at: Instant = Instant.now()) {
        val order = orders.first { it.id == orderId }
        order.status = status
        order.paid = order.paid || status == "processing" || status == "completed"
        order.modified = at
    }

    /** A new product in a category, dated now unless told (for new-product notifications). */
    @Synchronized
    fun addProduct(name: String, price: Double, categoryId: Long = 10, createdAt: Instant = Instant.now()): Long {
        val id = ++nextId
        products += Product(id, name, price, listOf(categoryId), createdAt)
        return id
    }

    /** Ends every session of a user, as when the server revokes its app passwords. */
    @Synchronized
    fun endSessions(username: String) {
        val user = users.first { it.username == username }
        sessions.entries.removeAll { it.value == user.id }
    }

    @Synchronized
    fun ordersOf(username: String): List<Order> {
        val user = users.first { it.username == username }
        return orders.filter { it.userId == user.id }
    }

    @Synchronized
    fun cartQuantity(username: String, key: String): Int? =
        carts[users.first { it.username == username }.id]?.items?.firstOrNull { it.key == key }?.quantity

    @Synchronized
    fun recipientsOf(username: String): List<Recipient> = recipients[users.first { it.username == username }.id].orEmpty()

    // ── Routing ──────────────────────────────────────────────────────────────

    fun handle(r: StubRequest): StubAnswer {
        val s = r.segments
        val m = r.method
        // Browsing and the shop's public information need no session; everything of a customer does.
        val public = s.firstOrNull() in setOf("products", "store-status", "custom-content", "ubicaciones") ||
            (s.firstOrNull() == "payment" && s.getOrNull(1) in setOf("countries", "shipping-zones")) ||
            (s.firstOrNull() == "auth" && s.getOrNull(1) in setOf("login", "register", "forgot-password"))
        val user = r.authorization?.let { sessions[it] }?.let { id -> users.firstOrNull { it.id == id } }
        if (!public && user == null) return error(401, "rest_not_logged_in", "No has iniciado sesión.")

        return when {
            s == listOf("auth", "login") && m == "POST" -> login(r.body)
            s == listOf("auth", "register") && m == "POST" -> register(r.body)
            s == listOf("auth", "forgot-password") && m == "POST" -> forgotPassword(r.body)
            s == listOf("auth", "me") -> ok(userJson(user!!))
            s == listOf("auth", "logout") -> { sessions.remove(r.authorization); ok(mapOf("success" to true)) }
            s == listOf("auth", "refresh-app-password") -> {
                sessions.remove(r.authorization)
                ok(mapOf("user" to userJson(user!!), "app_password" to "renovada", "auth_header" to newSession(user)))
            }
            s == listOf("account", "profile") && m == "PUT" -> updateProfile(user!!, r.body)
            s == listOf("account", "change-email") -> changeEmail(user!!, r.body)
            s == listOf("account", "change-password") -> changePassword(user!!, r.body)

            s.firstOrNull() == "products" -> catalogue(s.drop(1), r.query)

            s.firstOrNull() == "cart" -> cartRoute(user!!, m, s.drop(1), r.body)
            s == listOf("checkout") && m == "POST" -> checkout(user!!, r.body)

            s.firstOrNull() == "orders" -> ordersRoute(user!!, m, s.drop(1), r.query, r.body)
            s.size == 4 && s[0] == "payment" && s[1] == "orders" && s[3] == "confirm" -> {
                val order = findOrder(user!!, s[2].toLong()) ?: return notFound()
                ok(orderJson(order))
            }
            s == listOf("payment", "shipping-methods") -> ok(shippingMethods(r.query["state"]))
            s == listOf("payment", "shipping-zones") -> ok(shippingZones())
            s == listOf("payment", "countries") -> ok(listOf(mapOf("code" to "CU", "name" to "Cuba")))
            s == listOf("payment", "gateways") -> ok(gateways())

            s == listOf("store-status") -> ok(
                mapOf(
                    "closed" to storeClosed, "message" to storeMessage, "reason" to storeReason,
                    "reopen_date" to storeReopenDate, "next_open" to storeNextOpen, "mode" to "schedule"
                )
            )
            s == listOf("custom-content") -> ok(
                mapOf(
                    "fields" to contentFields.withIndex().associate { (i, v) -> "field_${i + 1}" to v },
                    "versioning" to mapOf("current_version" to currentVersion, "update_url" to updateUrl),
                    "last_update" to "2026-01-01T00:00:00"
                )
            )

            s.firstOrNull() == "destinatarios" -> recipientsRoute(user!!, m, s.drop(1), r.body)
            s == listOf("ubicaciones", "provincias") -> ok(
                mapOf("provincias" to provinces.map { mapOf("id" to it.id, "nombre" to it.nombre) }, "count" to provinces.size)
            )
            s == listOf("ubicaciones", "municipios") -> {
                val province = provinces.firstOrNull { it.id == r.query["provincia"] }
                    ?: return error(404, "not_found", "Provincia no encontrada")
                ok(
                    mapOf(
                        "provincia" to mapOf("id" to province.id, "nombre" to province.nombre),
                        "municipios" to province.municipios.map { mapOf("id" to it.first, "nombre" to it.second, "codigo_postal" to it.third) },
                        "count" to province.municipios.size
                    )
                )
            }
            else -> error(404, "rest_no_route", "Ruta no encontrada")
        }
    }

    // ── Users and sessions ───────────────────────────────────────────────────

    private fun newSession(user: User): String {
        val header = "Basic " + Base64.getEncoder().encodeToString("${user.username}:${UUID.randomUUID()}".toByteArray())
        sessions[header] = user.id
        return header
    }

    private fun authAnswer(user: User) = ok(mapOf("user" to userJson(user), "app_password" to "generada", "auth_header" to newSession(user)))

    private fun login(body: Map<String, Any?>): StubAnswer {
        val name = body.str("username")
        val user = users.firstOrNull { (it.username == name || it.email == name) && it.password == body.str("password") }
            ?: return error(401, "invalid_credentials", "Usuario o contraseña incorrectos")
        return authAnswer(user)
    }

    private fun register(body: Map<String, Any?>): StubAnswer {
        val username = body.str("username").trim()
        val email = body.str("email").trim()
        val password = body.str("password")
        if (username.isBlank() || email.isBlank() || password.isBlank()) return error(400, "missing_fields", "Faltan campos obligatorios")
        if (!EMAIL.matches(email)) return error(400, "invalid_email", "El email no es válido.")
        if (users.any { it.username.equals(username, true) }) return error(400, "existing_user_login", "Ese nombre de usuario ya existe.")
        if (users.any { it.email.equals(email, true) }) return error(400, "existing_user_email", "Ese email ya está registrado.")
        if (password.length < 8) return error(400, "weak_password", "La contraseña debe tener al menos 8 caracteres")
        val user = User(
            ++nextId, username, email, password, body.str("first_name"), body.str("last_name"),
            body.opt("phone"), body.opt("postcode"), body.opt("address"), body.opt("city"), body.opt("state")
        )
        users += user
        return authAnswer(user)
    }

    private fun forgotPassword(body: Map<String, Any?>): StubAnswer {
        val email = body.str("email").trim()
        if (!EMAIL.matches(email)) return error(400, "invalid_email", "El email no es válido.")
        return ok(mapOf("success" to true, "message" to "Si existe una cuenta con $email, recibirás un enlace para restablecer tu contraseña."))
    }

    private fun updateProfile(user: User, body: Map<String, Any?>): StubAnswer {
        val phone = body.opt("phone")
        val postcode = body.opt("postcode")
        if (!phone.isNullOrBlank() && !Regex("^[0-9+\\-\\s()]{7,20}$").matches(phone)) return error(400, "invalid_phone", "invalid_phone")
        if (!postcode.isNullOrBlank() && !Regex("^[0-9]{5}$").matches(postcode)) return error(400, "invalid_postcode", "invalid_postcode")
        body.opt("first_name")?.let { user.firstName = it }
        body.opt("last_name")?.let { user.lastName = it }
        user.phone = phone; user.postcode = postcode
        user.address = body.opt("address"); user.city = body.opt("city"); user.state = body.opt("state")
        return ok(mapOf("success" to true, "message" to "Perfil actualizado", "user" to userJson(user)))
    }

    private fun changeEmail(user: User, body: Map<String, Any?>): StubAnswer {
        val email = body.str("new_email").trim()
        if (body.str("password") != user.password) return error(403, "invalid_password", "Contraseña incorrecta")
        if (!EMAIL.matches(email)) return error(400, "invalid_email", "El email no es válido.")
        if (email.equals(user.email, true)) return error(400, "same_email", "Es el mismo email")
        if (users.any { it !== user && it.email.equals(email, true) }) return error(409, "email_in_use", "Email en uso")
        user.email = email
        return ok(mapOf("success" to true, "message" to "Email actualizado", "user" to userJson(user)))
    }

    private fun changePassword(user: User, body: Map<String, Any?>): StubAnswer {
        val current = body.str("current_password")
        val new = body.str("new_password")
        if (current != user.password) return error(403, "invalid_current_password", "Contraseña actual incorrecta")
        if (new.length < 8) return error(400, "weak_password", "La contraseña debe tener al menos 8 caracteres")
        if (new == current) return error(400, "same_password", "Es la misma contraseña")
        user.password = new
        // Every session of the user ends: the app must log in again.
        sessions.entries.removeAll { it.value == user.id }
        return ok(mapOf("success" to true, "message" to "Contraseña actualizada. Inicia sesión de nuevo.", "reauth_required" to true))
    }

    private fun userJson(u: User) = mapOf(
        "id" to u.id, "username" to u.username, "email" to u.email, "name" to "${u.firstName} ${u.lastName}".trim(),
        "display_name" to u.username, "first_name" to u.firstName, "last_name" to u.lastName, "roles" to listOf("customer"),
        "avatar" to null, "phone" to u.phone, "postcode" to u.postcode, "address" to u.address, "city" to u.city,
        "state" to u.state, "billing_country" to "US", "billing_email" to u.email, "billing_phone" to u.phone
    )

    // ── Catalogue ────────────────────────────────────────────────────────────

    private fun catalogue(s: List<String>, q: Map<String, String>): StubAnswer = when {
        s.isEmpty() -> {
            val page = q["page"]?.toIntOrNull() ?: 1
            val perPage = q["per_page"]?.toIntOrNull() ?: 20
            val category = q["category"]?.toLongOrNull()
            val search = q["search"]?.trim()?.lowercase()
            val since = q["since"]?.let { runCatching { Instant.parse(it) }.getOrNull() }
            var list = products.filter { p ->
                (category == null || category in p.categoryIds) &&
                    (search.isNullOrBlank() || p.name.lowercase().contains(search)) &&
                    (since == null || p.dateCreated.isAfter(since))
            }
            if (q["orderby"] == "date") list = list.sortedByDescending { it.dateCreated }
            val pages = maxOf(1, (list.size + perPage - 1) / perPage)
            ok(
                mapOf(
                    "products" to list.drop((page - 1) * perPage).take(perPage).map { productJson(it) },
                    "page" to page, "per_page" to perPage, "total" to list.size, "total_pages" to pages
                )
            )
        }
        s == listOf("categories") -> ok(
            categories.filter { q["parent"] == null || it.parent == q["parent"]!!.toLong() }
                .map { categoryJson(it) }
                .filter { q["hide_empty"] != "true" || (it["count"] as Int) > 0 }
        )
        s == listOf("categories", "tree") -> ok(categories.filter { it.parent == 0L }.map { categoryJson(it) })
        s.size == 2 && s[0] == "categories" -> categories.firstOrNull { it.id == s[1].toLongOrNull() }?.let { ok(categoryJson(it)) } ?: notFound()
        else -> {
            val product = products.firstOrNull { it.id == s[0].toLongOrNull() } ?: return error(404, "not_found", "Producto no encontrado")
            when (s.getOrNull(1)) {
                null -> ok(productJson(product))
                "variations" -> ok(product.variations.map { variationJson(product, it) })
                "reviews" -> ok(reviews.filter { it.productId == product.id }.map {
                    mapOf("id" to it.id, "reviewer" to it.reviewer, "review" to it.text, "rating" to it.rating, "verified" to true, "formatted_date" to "1 de enero de 2026")
                })
                "related" -> {
                    val limit = q["limit"]?.toIntOrNull() ?: 5
                    fun of(ids: List<Long>) = ids.mapNotNull { id -> products.firstOrNull { it.id == id } }.take(limit).map { productJson(it) }
                    ok(mapOf("related" to of(product.relatedIds), "upsells" to of(product.upsellIds), "cross_sells" to of(product.crossSellIds)))
                }
                else -> notFound()
            }
        }
    }

    private fun categoryJson(c: Category): Map<String, Any?> {
        val children = categories.filter { it.parent == c.id }
        val count = products.count { c.id in it.categoryIds }
        return mapOf(
            "id" to c.id, "name" to c.name, "slug" to c.slug, "count" to count, "parent" to c.parent,
            "image" to "$origin/images/cat${c.id}.png", "has_children" to children.isNotEmpty(),
            "children" to children.map { categoryJson(it) }
        )
    }

    private fun productJson(p: Product): Map<String, Any?> = mapOf(
        "id" to p.id, "type" to if (p.isVariable) "variable" else "simple", "name" to p.name, "slug" to "p${p.id}",
        "permalink" to "$origin/p/${p.id}", "sku" to "SKU${p.id}",
        "price" to if (p.isVariable) p.variations.minOf { it.price } else p.price, "regular_price" to p.price,
        "currency" to "USD", "in_stock" to (p.inStock && (!p.isVariable || p.variations.any { it.inStock })),
        "stock_status" to if (p.inStock) "instock" else "outofstock",
        "image" to "$origin/images/p${p.id}.png", "gallery" to listOf("$origin/images/p${p.id}.png", "$origin/images/g${p.id}.png"),
        "rating" to (reviews.filter { it.productId == p.id }.map { it.rating }.average().takeIf { !it.isNaN() } ?: 0.0),
        "review_count" to reviews.count { it.productId == p.id },
        "categories" to categories.filter { it.id in p.categoryIds }.map { it.name }, "category_ids" to p.categoryIds,
        "date_created" to p.dateCreated.toString(), "date_modified" to p.dateCreated.toString(),
        "has_variations" to p.isVariable,
        "price_range" to if (p.isVariable) mapOf(
            "min" to p.variations.minOf { it.price }, "max" to p.variations.maxOf { it.price }, "has_range" to true
        ) else null,
        "description" to "${p.name} de calidad.", "short_description" to p.name,
        "attributes" to if (p.attributeName != null) listOf(
            mapOf(
                "name" to p.attributeName, "label" to "Tamaño", "variation" to true,
                "options" to p.options.map { mapOf("slug" to it, "label" to it.replaceFirstChar { c -> c.uppercase() }) }
            )
        ) else emptyList<Any>(),
        "related_ids" to p.relatedIds, "upsell_ids" to p.upsellIds, "cross_sell_ids" to p.crossSellIds,
        "variations" to p.variations.map { variationJson(p, it) }
    )

    private fun variationJson(p: Product, v: Variation) = mapOf(
        "id" to v.id, "attributes" to v.attributes, "price" to v.price, "display_price" to v.price,
        "in_stock" to v.inStock, "stock_status" to if (v.inStock) "instock" else "outofstock",
        "image" to "$origin/images/v${v.id}.png",
        "attributes_full" to v.attributes.map { (k, value) -> mapOf("name" to k, "slug" to value, "label" to value) },
        "description" to "${p.name} (${v.attributes.values.joinToString()})"
    )

    // ── Cart ─────────────────────────────────────────────────────────────────

    private fun cartRoute(user: User, m: String, s: List<String>, body: Map<String, Any?>): StubAnswer {
        val cart = carts.getOrPut(user.id) { Cart() }
        when {
            s.isEmpty() && m == "GET" -> Unit
            s.isEmpty() && m == "DELETE" -> { cart.items.clear(); cart.coupons.clear() }
            s == listOf("items") && m == "POST" -> {
                val product = products.firstOrNull { it.id == body.long("product_id") }
                    ?: return error(404, "not_found", "Producto no encontrado")
                val variationId = body.long("variation_id")
                val quantity = body.long("quantity").toInt().coerceAtLeast(1)
                if (product.isVariable) {
                    val v = product.variations.firstOrNull { it.id == variationId }
                        ?: return error(400, "invalid_variation", "Selecciona una opción válida")
                    if (!v.inStock) return error(400, "out_of_stock", "La opción seleccionada está agotada")
                } else if (!product.inStock) return error(400, "out_of_stock", "Este producto está agotado")
                val existing = cart.items.firstOrNull { it.productId == product.id && it.variationId == variationId }
                if (existing != null) existing.quantity += quantity
                else cart.items += CartItem("k${product.id}_$variationId", product.id, variationId, quantity, body.strMap("variation"))
            }
            s.size == 2 && s[0] == "items" && m == "PUT" -> {
                val item = cart.items.firstOrNull { it.key == s[1] } ?: return error(404, "not_found", "El producto ya no está en el carrito")
                item.quantity = body.long("quantity").toInt().coerceIn(1, 99)
            }
            s.size == 2 && s[0] == "items" && m == "DELETE" -> {
                if (!cart.items.removeAll { it.key == s[1] }) return error(404, "not_found", "El producto ya no está en el carrito")
            }
            s == listOf("coupon") && m == "POST" -> {
                val code = body.str("code").trim().uppercase()
                if (code != COUPON) return error(400, "invalid_coupon", "El cupón \"$code\" no existe.")
                if (cart.items.isEmpty()) return error(400, "empty_cart", "Tu carrito está vacío.")
                if (code !in cart.coupons) cart.coupons += code
            }
            s.size == 2 && s[0] == "coupon" && m == "DELETE" -> cart.coupons.removeAll { it.equals(s[1], true) }
            (s == listOf("shipping-method") || s == listOf("shipping")) && m == "POST" -> {
                val id = body.str("method_id")
                if (allMethods().none { it["id"] == id }) return error(400, "invalid_method", "Método de envío no disponible.")
                cart.chosenMethodId = id
            }
            else -> return error(404, "rest_no_route", "Ruta no encontrada")
        }
        return ok(cartJson(cart))
    }

    private fun lineTotal(item: CartItem): Double {
        val product = products.first { it.id == item.productId }
        val price = product.variations.firstOrNull { it.id == item.variationId }?.price ?: product.price
        return price * item.quantity
    }

    private fun cartTotals(cart: Cart): Triple<Double, Double, Double> {
        val subtotal = cart.items.sumOf { lineTotal(it) }
        val discount = if (COUPON in cart.coupons) round2(subtotal * 0.10) else 0.0
        val shipping = (allMethods().firstOrNull { it["id"] == cart.chosenMethodId }?.get("cost") as Double?) ?: 0.0
        return Triple(subtotal, discount, shipping)
    }

    private fun cartJson(cart: Cart): Map<String, Any?> {
        val (subtotal, discount, shipping) = cartTotals(cart)
        val pickup = cart.items.any { item -> products.first { it.id == item.productId }.requiresPickup }
        return mapOf(
            "items" to cart.items.map { item ->
                val product = products.first { it.id == item.productId }
                val total = lineTotal(item)
                mapOf(
                    "key" to item.key, "product_id" to item.productId, "variation_id" to item.variationId, "name" to product.name,
                    "quantity" to item.quantity, "price" to total / item.quantity, "subtotal" to total, "total" to total,
                    "image" to "$origin/images/p${product.id}.png", "attributes" to item.attributes, "in_stock" to true,
                    "category_ids" to product.categoryIds, "categories" to emptyList<String>(), "requires_pickup" to product.requiresPickup
                )
            },
            "subtotal" to subtotal, "discount" to discount, "shipping" to shipping, "tax" to 0.0,
            "total" to round2(subtotal - discount + shipping), "currency" to "USD", "coupons" to cart.coupons,
            "item_count" to cart.items.sumOf { it.quantity },
            "chosen_shipping_method_id" to cart.chosenMethodId,
            "chosen_shipping_method_label" to allMethods().firstOrNull { it["id"] == cart.chosenMethodId }?.get("label"),
            "requires_pickup" to pickup, "min_pickup_hours" to if (pickup) PICKUP_HOURS else null
        )
    }

    // ── Shipping and payment ─────────────────────────────────────────────────

    private fun method(id: String, label: String, cost: Double) =
        mapOf("id" to id, "label" to label, "cost" to cost, "method_id" to id.substringBefore(':'), "description" to "", "total" to cost)

    private fun allMethods() = listOf(
        method("flat_rate:1", "Envío a domicilio", 5.0),
        method("flat_rate:2", "Envío a provincias", 10.0),
        method("local_pickup:3", "Recogida en tienda", 0.0)
    )

    /** La Habana gets home delivery and pickup at the shop; the other provinces the provincial rate. */
    private fun shippingMethods(state: String?): List<Map<String, Any?>> {
        val province = provinces.firstOrNull { it.nombre.equals(state, true) || it.id.equals(state, true) } ?: return emptyList()
        return if (province.id == "LH") listOf(allMethods()[0], allMethods()[2]) else listOf(allMethods()[1])
    }

    private fun shippingZones() = mapOf(
        "zones" to provinces.mapIndexed { i, p ->
            val methods = shippingMethods(p.id)
            mapOf(
                "zone_id" to i + 1, "zone_name" to p.nombre, "methods_count" to methods.size,
                "zone_locations" to listOf(mapOf("code" to "CU:${p.id}", "type" to "state")),
                "methods" to methods.mapIndexed { j, m -> mapOf("instance_id" to j + 1, "id" to m["method_id"], "method_id" to m["method_id"], "title" to m["label"], "enabled" to true) }
            )
        },
        "summary" to mapOf("total_zones" to provinces.size, "total_methods" to 4, "currency" to "USD", "base_country" to "CU")
    )

    private fun gateways() = listOf(
        mapOf("id" to "cod", "title" to "Efectivo al recibir", "description" to "Paga en efectivo al recibir.", "requires_payment" to false),
        mapOf("id" to "tarjeta", "title" to "Tarjeta en línea", "description" to "Pago seguro en línea.", "requires_payment" to true),
        mapOf(
            "id" to "zelle_qr_payment", "title" to "Zelle", "description" to "Paga por Zelle.", "requires_payment" to true,
            "zelle" to zelleAccount()
        )
    )

    private fun zelleAccount() = mapOf(
        "account_name" to "Tienda Ejemplo LLC", "account_holder" to "Tienda Ejemplo", "email" to "pagos@tienda.example",
        "phone" to "+1 305 555 0199", "whatsapp_number" to "13055550199"
    )

    // ── Checkout and orders ──────────────────────────────────────────────────

    private fun checkout(user: User, body: Map<String, Any?>): StubAnswer {
        if (storeClosed) return error(403, "store_closed", storeMessage)
        val cart = carts.getOrPut(user.id) { Cart() }
        if (cart.items.isEmpty()) return error(400, "empty_cart", "El carrito está vacío")
        val gateway = gateways().firstOrNull { it["id"] == body.str("payment_method") }
            ?: return error(400, "invalid_payment", "Método de pago no disponible")
        val methodId = body.opt("shipping_method_id") ?: cart.chosenMethodId
        val method = allMethods().firstOrNull { it["id"] == methodId } ?: return error(400, "invalid_method", "Método de envío no disponible")
        val note = body.opt("customer_note")
        if (cart.items.any { item -> products.first { it.id == item.productId }.requiresPickup }) {
            val match = Regex("\\[Recogida] (\\d{4}-\\d{2}-\\d{2} a las \\d{2}:\\d{2})").find(note.orEmpty())
                ?: return error(400, "missing_pickup_date", "")
            val at = LocalDateTime.parse(match.groupValues[1], DateTimeFormatter.ofPattern("yyyy-MM-dd 'a las' HH:mm"))
                .atZone(ZoneId.systemDefault()).toInstant()
            if (at.isBefore(Instant.now().plus(PICKUP_HOURS.toLong(), ChronoUnit.HOURS).minus(2, ChronoUnit.MINUTES))) {
                return error(400, "invalid_pickup_date", "")
            }
        }
        val recipient = body["destinatario_id"]?.let { id -> recipients[user.id]?.firstOrNull { it.id == (id as Number).toLong() } }
        val (subtotal, discount, _) = cartTotals(cart)
        val shipping = method["cost"] as Double
        val now = Instant.now()
        val order = Order(
            ++nextId, user.id, if (gateway["id"] == "cod") "processing" else "pending",
            cart.items.map { item ->
                val product = products.first { it.id == item.productId }
                mapOf(
                    "name" to product.name, "product_id" to item.productId, "variation_id" to item.variationId,
                    "quantity" to item.quantity, "subtotal" to lineTotal(item), "total" to lineTotal(item),
                    "image" to "$origin/images/p${product.id}.png"
                )
            },
            subtotal, discount, shipping, round2(subtotal - discount + shipping),
            gateway["id"] as String, gateway["title"] as String, method["id"] as String, method["label"] as String,
            recipient?.id, recipient?.let { "${it.nombre} ${it.apellidos}" }, note,
            (body["billing"] as? Map<*, *>)?.entries?.associate { it.key.toString() to it.value } ?: emptyMap(),
            now, now
        )
        orders += order
        cart.items.clear(); cart.coupons.clear(); cart.chosenMethodId = null
        val zelle = gateway["id"] == "zelle_qr_payment"
        return ok(
            mapOf(
                "order" to orderJson(order),
                "payment_url" to if (gateway["id"] == "tarjeta") "$origin/pay/${order.id}" else null,
                "requires_payment" to (gateway["requires_payment"] == true),
                "payment_instructions" to if (zelle) zelleInstructions(order) else null,
                "payment_method" to order.paymentMethod, "payment_method_title" to order.paymentTitle,
                "destinatario_usado" to recipient?.id, "initial_status" to order.status
            )
        )
    }

    private fun zelleInstructions(order: Order) = zelleAccount() + mapOf(
        "type" to "zelle_manual", "amount" to order.total, "currency" to "USD", "order_number" to order.id.toString(),
        "note" to "Indica el número de pedido #${order.id} en el concepto.",
        "whatsapp_requested" to (order.whatsappCount > 0), "whatsapp_requested_count" to order.whatsappCount
    )

    private fun findOrder(user: User, id: Long) = orders.firstOrNull { it.id == id && it.userId == user.id }

    private fun ordersRoute(user: User, m: String, s: List<String>, q: Map<String, String>, body: Map<String, Any?>): StubAnswer {
        if (s.isEmpty()) {
            val page = q["page"]?.toIntOrNull() ?: 1
            val perPage = q["per_page"]?.toIntOrNull() ?: 20
            val since = q["since"]?.let { runCatching { Instant.parse(it) }.getOrNull() }
            return ok(
                orders.filter { it.userId == user.id && (q["status"] == null || it.status == q["status"]) && (since == null || it.modified.isAfter(since)) }
                    .sortedByDescending { it.id }.drop((page - 1) * perPage).take(perPage).map { orderJson(it) }
            )
        }
        val order = findOrder(user, s[0].toLongOrNull() ?: -1) ?: return error(404, "not_found", "Pedido no encontrado")
        return when (s.getOrNull(1)) {
            null -> ok(orderJson(order))
            "status" -> ok(
                mapOf(
                    "id" to order.id, "number" to order.id.toString(), "status" to order.status, "is_paid" to order.paid,
                    "is_failed" to (order.status == "failed"), "is_pending" to (order.status == "pending"),
                    "total" to order.total, "currency" to "USD"
                )
            )
            "cancel" -> {
                if (order.status !in setOf("pending", "on-hold")) {
                    return error(400, "cannot_cancel", "Este pedido ya no se puede cancelar.")
                }
                order.status = "cancelled"; order.modified = Instant.now()
                ok(orderJson(order))
            }
            "zelle-confirmation" -> {
                val number = body.str("confirmation_number").trim()
                when {
                    order.paymentMethod != "zelle_qr_payment" || order.status != "pending" ->
                        error(400, "invalid_status", "Estado no válido")
                    order.zelleNumber != null -> error(409, "already_confirmed", "already_confirmed")
                    number.isBlank() -> error(400, "missing_confirmation", "missing_confirmation")
                    number.length > 50 -> error(400, "confirmation_too_long", "confirmation_too_long")
                    !Regex("^[A-Za-z0-9-]{4,}$").matches(number) -> error(400, "invalid_confirmation", "invalid_confirmation")
                    else -> {
                        order.zelleNumber = number; order.zelleDate = Instant.now().toString(); order.modified = Instant.now()
                        ok(mapOf("success" to true, "message" to "Confirmación recibida. La verificaremos en breve.", "order" to orderJson(order)))
                    }
                }
            }
            "zelle-whatsapp-requested" -> {
                order.whatsappCount++; order.whatsappDate = Instant.now().toString()
                ok(
                    mapOf(
                        "success" to true, "message" to "Solicitud registrada",
                        "whatsapp" to mapOf("requested" to true, "count" to order.whatsappCount, "date" to order.whatsappDate),
                        "order" to orderJson(order)
                    )
                )
            }
            else -> notFound()
        }
    }

    private fun orderJson(o: Order) = mapOf(
        "id" to o.id, "number" to o.id.toString(), "status" to o.status, "total" to o.total, "currency" to "USD",
        "date_created" to o.created.toString(), "date_modified" to o.modified.toString(), "item_count" to o.items.sumOf { it["quantity"] as Int },
        "is_paid" to o.paid, "items" to o.items, "billing" to o.billing.ifEmpty { null },
        "payment_method" to o.paymentMethod, "payment_title" to o.paymentTitle, "customer_note" to o.note,
        "shipping_total" to o.shippingTotal, "discount_total" to o.discount,
        "shipping_lines" to listOfNotNull(o.methodId?.let { mapOf("method_id" to it, "method_title" to o.methodTitle, "total" to o.shippingTotal) }),
        "destinatario" to o.destinatarioId?.let { mapOf("id" to it, "nombre" to o.destinatarioName) },
        "zelle_confirmed" to (o.zelleNumber != null), "zelle_confirmation_number" to o.zelleNumber,
        "zelle_confirmation" to o.zelleNumber?.let { mapOf("number" to it, "date" to o.zelleDate, "verified" to false) },
        "zelle_whatsapp" to mapOf("requested" to (o.whatsappCount > 0), "count" to o.whatsappCount, "date" to o.whatsappDate)
    )

    // ── Recipients ───────────────────────────────────────────────────────────

    private fun recipientsRoute(user: User, m: String, s: List<String>, body: Map<String, Any?>): StubAnswer {
        val list = recipients.getOrPut(user.id) { mutableListOf() }
        if (s.isEmpty() && m == "GET") {
            return ok(mapOf("destinatarios" to list.map { recipientJson(it) }, "count" to list.size, "has_any" to list.isNotEmpty()))
        }
        if (s.isEmpty() && m == "POST") {
            if (list.size >= 20) return error(400, "limit_reached", "Límite alcanzado")
            validateRecipient(body)?.let { return it }
            val recipient = Recipient(
                ++nextId, body.str("nombre"), body.str("apellidos"), body.str("direccion"), body.str("provincia"),
                body.str("municipio"), body.str("telefono"), body["es_principal"] == true || list.isEmpty(),
                body.dbl("latitud"), body.dbl("longitud"), Instant.now().toString()
            )
            if (recipient.principal) list.forEach { it.principal = false }
            list += recipient
            return ok(mapOf("success" to true, "message" to "Destinatario creado", "destinatario" to recipientJson(recipient)))
        }
        if (s == listOf("principal")) return ok(mapOf("destinatario" to list.firstOrNull { it.principal }?.let { recipientJson(it) }))
        val recipient = list.firstOrNull { it.id == s[0].toLongOrNull() } ?: return error(404, "not_found", "No encontrado")
        return when {
            s.size == 1 && m == "GET" -> ok(recipientJson(recipient))
            s.size == 1 && m == "PUT" -> {
                validateRecipient(body)?.let { return it }
                recipient.nombre = body.str("nombre"); recipient.apellidos = body.str("apellidos")
                recipient.direccion = body.str("direccion"); recipient.provincia = body.str("provincia")
                recipient.municipio = body.str("municipio"); recipient.telefono = body.str("telefono")
                recipient.lat = body.dbl("latitud"); recipient.lng = body.dbl("longitud")
                if (body["es_principal"] == true) { list.forEach { it.principal = false }; recipient.principal = true }
                ok(mapOf("success" to true, "message" to "Destinatario actualizado", "destinatario" to recipientJson(recipient)))
            }
            s.size == 1 && m == "DELETE" -> {
                if (orders.any { it.destinatarioId == recipient.id }) {
                    return error(409, "has_orders", "No se puede eliminar: el destinatario tiene pedidos asociados.")
                }
                list.remove(recipient)
                if (recipient.principal) list.firstOrNull()?.principal = true
                ok(mapOf("success" to true, "message" to "Destinatario eliminado"))
            }
            s.getOrNull(1) == "principal" -> {
                list.forEach { it.principal = it === recipient }
                ok(mapOf("success" to true, "message" to "Destinatario principal actualizado", "destinatario" to recipientJson(recipient)))
            }
            else -> notFound()
        }
    }

    private fun validateRecipient(body: Map<String, Any?>): StubAnswer? {
        val required = listOf("nombre", "apellidos", "direccion", "provincia", "municipio", "telefono")
        if (required.any { body.str(it).isBlank() }) return error(400, "validation_error", "Completa todos los campos obligatorios.")
        val province = provinces.firstOrNull { it.id == body.str("provincia") }
        if (province == null || province.municipios.none { it.first == body.str("municipio") }) {
            return error(400, "invalid_ubicacion", "")
        }
        val lat = body.dbl("latitud"); val lng = body.dbl("longitud")
        if ((lat != null && lat !in -90.0..90.0) || (lng != null && lng !in -180.0..180.0)) return error(400, "invalid_coords", "")
        return null
    }

    private fun recipientJson(r: Recipient): Map<String, Any?> {
        val province = provinces.firstOrNull { it.id == r.provincia }
        val municipio = province?.municipios?.firstOrNull { it.first == r.municipio }
        return mapOf(
            "id" to r.id, "nombre" to r.nombre, "apellidos" to r.apellidos, "nombre_completo" to "${r.nombre} ${r.apellidos}",
            "direccion" to r.direccion, "municipio" to r.municipio, "municipio_nombre" to municipio?.second.orEmpty(),
            "provincia" to r.provincia, "provincia_nombre" to province?.nombre.orEmpty(), "codigo_postal" to municipio?.third.orEmpty(),
            "telefono" to r.telefono, "es_principal" to r.principal,
            "coordenadas" to if (r.lat != null && r.lng != null) mapOf("latitud" to r.lat, "longitud" to r.lng) else null,
            "display_text" to "${r.nombre} ${r.apellidos} — ${municipio?.second.orEmpty()}, ${province?.nombre.orEmpty()}",
            "fecha_creacion" to r.created
        )
    }

    // ── Helpers ──────────────────────────────────────────────────────────────

    private fun ok(body: Any?) = StubAnswer(200, body)

    private fun notFound() = error(404, "not_found", "No encontrado")

    private fun error(status: Int, code: String, message: String) =
        StubAnswer(status, mapOf("code" to code, "message" to message, "data" to mapOf("status" to status)))

    private fun Map<String, Any?>.str(key: String) = this[key]?.toString().orEmpty()
    private fun Map<String, Any?>.opt(key: String) = this[key]?.toString()
    private fun Map<String, Any?>.long(key: String) = (this[key] as? Number)?.toLong() ?: this[key]?.toString()?.toLongOrNull() ?: 0L
    private fun Map<String, Any?>.dbl(key: String) = (this[key] as? Number)?.toDouble()
    private fun Map<String, Any?>.strMap(key: String) =
        (this[key] as? Map<*, *>)?.entries?.associate { it.key.toString() to it.value.toString() } ?: emptyMap()

    private fun round2(v: Double) = Math.round(v * 100) / 100.0

    companion object {
        const val COUPON = "DESCUENTO10"
        const val PICKUP_HOURS = 24
        private val EMAIL = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")
    }
}
