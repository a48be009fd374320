package com.example.data.repository

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.example.data.api.NetworkClient
import com.example.data.dto.ProductDto
import com.example.data.local.NotificationPreferences
import com.example.data.session.SessionManager
import com.example.notifications.NotificationHelper
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit

class NotificationRepository(
    private val context: Context,
    private val prefs: NotificationPreferences,
    private val helper: NotificationHelper,
    private val orderRepository: OrderRepository = AppRepositories.orderRepository,
    private val productRepository: ProductRepository = AppRepositories.productRepository,
    private val sessionManager: SessionManager = NetworkClient.sessionManager
) {

    /**
     * Comprueba si se pueden mostrar notificaciones de pedidos
     * (ajuste de la app, permiso y ajuste del sistema).
     */
    private suspend fun canNotifyOrders(): Boolean {
        if (!prefs.areOrderNotifEnabled()) {
            Log.w("NOTIF", "canNotifyOrders: notificaciones de pedidos deshabilitadas en ajustes")
            return false
        }
        // The runtime permission exists only from API 33. Older versions rely solely on the
        // system-level switch below.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.POST_NOTIFICATIONS
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                Log.w("NOTIF", "canNotifyOrders: permiso POST_NOTIFICATIONS no concedido")
                return false
            }
        }
        val manager = NotificationManagerCompat.from(context)
        return manager.areNotificationsEnabled()
    }

    private suspend fun canNotifyProducts(): Boolean {
        if (!prefs.areProductNotifEnabled()) {
            Log.w("NOTIF", "canNotifyProducts: notificaciones de productos deshabilitadas en ajustes")
            return false
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.POST_NOTIFICATIONS
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                Log.w("NOTIF", "canNotifyProducts: permiso POST_NOTIFICATIONS no concedido")
                return false
            }
        }
        val manager = NotificationManagerCompat.from(context)
        return manager.areNotificationsEnabled()
    }

    /**
     * Compara los estados previos guardados con los actuales del servidor.
     * Solo notifica si el estado cambió desde la última sincronización.
     * Actualiza el snapshot local tras cada ejecución.
     */
    suspend fun checkOrderChanges(): Int {
        // Verificar sesión activa antes de llamar
        if (!sessionManager.isSessionValid()) {
            Log.d("NOTIF", "checkOrderChanges: sesión no válida, omitiendo")
            return 0
        }

        val lastCheck = prefs.getLastOrdersCheck()

        if (lastCheck == null) {
            // Primera ejecución: guardar los estados actuales como base, NO notificar
            val response = orderRepository.getOrders(perPage = 50).getOrElse { error ->
                val msg = error.message ?: ""
                // Expired auth is inferred from the session state or from substrings of the error
                // message, including a bare "401".
                val authExpired = !sessionManager.isSessionValid() ||
                                 msg.contains("contraseña de aplicación", ignoreCase = true) ||
                                 msg.contains("sesión ha expirado", ignoreCase = true) ||
                                 msg.contains("401", ignoreCase = true)
                if (authExpired) {
                    sessionManager.notifyAuthExpired()
                    Log.w("NOTIF", "checkOrderChanges (primera vez): sesión expirada o no válida ($msg)")
                } else {
                    Log.w("NOTIF", "checkOrderChanges (primera vez): error al obtener pedidos ($msg)")
                }
                return 0
            }
            // Only the first page of up to 50 orders becomes the baseline. Orders outside it are
            // treated as new on later runs and are not notified at first sight.
            val statuses = response.associate { it.id to it.status }
            prefs.setOrderStatuses(statuses)
            prefs.setLastOrdersCheck(Instant.now().toString())
            Log.d("NOTIF", "Primera ejecución: guardado sin notificar $statuses")
            return 0
        }

        val known = prefs.getOrderStatuses()
        Log.d("NOTIF", "checkOrderChanges: since=$lastCheck, known=$known")

        // Limitar el rango de fecha a los últimos 7 días
        val maxLookback = Instant.now().minus(7, ChronoUnit.DAYS)
        val sinceInstant = runCatching { Instant.parse(lastCheck) }.getOrNull()
        // Clamps the query window to 7 days. For example, a lastCheck from 10 days ago becomes now
        // minus 7 days. An unparseable lastCheck is sent to the API as it stands.
        val effectiveSince = if (sinceInstant != null && sinceInstant.isBefore(maxLookback)) {
            maxLookback.toString()
        } else {
            lastCheck
        }

        val response = orderRepository.getOrders(
            perPage = 50,
            since = effectiveSince
        ).getOrElse { error ->
            val msg = error.message ?: ""
            val authExpired = !sessionManager.isSessionValid() ||
                             msg.contains("contraseña de aplicación", ignoreCase = true) ||
                             msg.contains("sesión ha expirado", ignoreCase = true) ||
                             msg.contains("401", ignoreCase = true)
            if (authExpired) {
                sessionManager.notifyAuthExpired()
                Log.w("NOTIF", "checkOrderChanges (since=$effectiveSince): sesión expirada o no válida ($msg)")
            } else {
                Log.w("NOTIF", "checkOrderChanges (since=$effectiveSince): error al obtener pedidos ($msg), NO se actualiza lastCheck")
            }
            // On failure neither the snapshot nor lastCheck changes, so the next run queries the
            // same window again.
            return 0
        }

        // Statuses are read again after the network call rather than reusing known, so the merge
        // starts from what is stored now.
        val knownFresh = prefs.getOrderStatuses().toMutableMap()
        var notified = 0
        val statusesToNotify = setOf("processing", "completed", "cancelled", "refunded")

        response.forEach { order ->
            val previous = knownFresh[order.id]
            Log.d("NOTIF", "pedido ${order.id}: prev=$previous current=${order.status}")
            // Notifies only for an order already in the snapshot whose status changed to one of
            // the listed values. Orders seen for the first time are recorded silently. Set
            // membership ignores case, but the change test against previous does not.
            if (previous != null && previous != order.status && order.status.lowercase() in statusesToNotify) {
                if (canNotifyOrders()) {
                    helper.notifyOrderStatusChange(order.id, order.number, order.status)
                    notified++
                    Log.d("NOTIF", "  ✓ Notificado $previous→${order.status}")
                } else {
                    Log.w("NOTIF", "  ✗ Notificaciones deshabilitadas")
                }
            }
            // The snapshot is updated even when nothing was shown, so a change skipped because
            // notifications were off is not raised again on a later run.
            knownFresh[order.id] = order.status
        }
        prefs.setOrderStatuses(knownFresh)
        prefs.setLastOrdersCheck(Instant.now().toString())
        Log.d("NOTIF", "checkOrderChanges: notificadas=$notified")
        return notified
    }

    /**
     * Busca productos publicados después de la última comprobación
     * que no hayan sido notificados antes.
     *
     * Si ya existe un `lastProductsCheck` guardado, lo usa como 'since'.
     * Sin `lastProductsCheck` previo, siembra los productos existentes y solo
     * notifica los de las últimas 48 horas.
     */
    suspend fun checkNewProducts(): Int {
        val since = prefs.getLastProductsCheck()
        Log.d("NOTIF", "checkNewProducts: since=$since")

        if (since != null) {
            // ── Happy path: ya tenemos un 'since' válido, confiar en él ──
            val response = productRepository.getProducts(
                page = 1,
                perPage = 20,
                orderby = "date", // Ordenar por fecha de creación
                order = "DESC"  // Los más nuevos primero
            ).getOrElse {
                Log.w("NOTIF", "Error fetching products, NO se actualiza lastCheck: ${it.message}")
                return 0
            }

            // Parsear 'since' y limitarlo a los últimos 7 días
            val sinceInstant = parseDateToInstant(since)
            val maxLookback = Instant.now().minus(7, ChronoUnit.DAYS)
            // A since that cannot be parsed gives null here, and then every product not already
            // notified passes the filter below.
            val effectiveSince = if (sinceInstant != null && sinceInstant.isBefore(maxLookback)) maxLookback else sinceInstant

            val alreadyNotified = prefs.getNotifiedProducts()
            val trulyNew = response.products.filter { product ->
                if (product.id.toString() in alreadyNotified) return@filter false
                val created = parseDateToInstant(product.dateCreated) ?: parseDateToInstant(product.dateModified)
                // Permitir margen por diferencias de reloj (120s). Si no hay fecha, incluir para evitar omisiones.
                if (created != null && effectiveSince != null) created.isAfter(effectiveSince.minusSeconds(CLOCK_SKEW_SECONDS)) else true
            }

            Log.d("NOTIF", "productos: total=${response.products.size}, notified=${alreadyNotified.size}, nuevos=${trulyNew.size}, since=$effectiveSince")

            if (trulyNew.isEmpty()) {
                prefs.setLastProductsCheck(Instant.now().toString())
                return 0
            }

            // When notifying is not possible, neither the notified set nor lastCheck is updated,
            // so the same products stay eligible next run. The count is still returned.
            if (canNotifyProducts()) {
                helper.notifyNewProducts(trulyNew)
                prefs.addNotifiedProducts(trulyNew.map { it.id.toString() })
                prefs.setLastProductsCheck(Instant.now().toString())
                Log.d("NOTIF", "✓ Notificados ${trulyNew.size} nuevos productos")
            } else {
                Log.w("NOTIF", "✗ Nuevos productos detectados pero no se pudo notificar (permiso o ajuste deshabilitado)")
            }
            return trulyNew.size

        } else {
            // ── Primera ejecución absoluta (fresh install, sin lastProductsCheck) ──
            // Sembramos todos los ya existentes y notificamos solo los nuevos de <48h

            val allProducts = mutableListOf<ProductDto>()
            var seedPage = 1
            var totalPages = 1

            // Paging stops at the first failed or empty page. Seeding then goes ahead with
            // whatever pages were collected.
            do {
                val page = productRepository.getProducts(
                    page = seedPage,
                    perPage = 50,
                    orderby = "date", // Ordenar por fecha de creación
                    order = "DESC"  // Los más nuevos primero
                ).getOrNull()
                
                if (page == null || page.products.isEmpty()) break
                allProducts.addAll(page.products)
                // The page count comes from each response, so the loop follows the latest value
                // the server reports.
                totalPages = page.totalPages
                seedPage++
            } while (seedPage <= totalPages)

            val cutoff48h = Instant.now().minus(RECENT_PRODUCT_HOURS, ChronoUnit.HOURS)

            val recent = mutableListOf<ProductDto>()
            val old = mutableListOf<String>()

            allProducts.forEach { product ->
                val created = parseDateToInstant(product.dateCreated) ?: parseDateToInstant(product.dateModified)
                // Products with no parsable date fall into old, so a fresh install never announces
                // them.
                if (created != null && created.isAfter(cutoff48h)) {
                    recent.add(product)
                } else {
                    // Si falta la fecha, consideramos el producto "antiguo" para evitarlo en la primera ejecución
                    old.add(product.id.toString())
                }
            }

            // Sembrar los antiguos
            if (old.isNotEmpty()) {
                prefs.addNotifiedProducts(old)
            }
            // Banderas iniciales
            prefs.setLastProductsCheck(cutoff48h.toString())

            Log.d("NOTIF", "Primera ejecución: sembrados ${old.size} productos antiguos, recientes a notificar=${recent.size}, lastCheck=$cutoff48h")

            if (recent.isEmpty()) return 0
            // If notifying is blocked here, recent products are not marked notified and can be
            // reported by a later run.
            if (!canNotifyProducts()) return 0

            helper.notifyNewProducts(recent)
            prefs.addNotifiedProducts(recent.map { it.id.toString() })
            return recent.size
        }
    }

    /**
     * checkOrderChanges already returns 0 on fetch errors, so a failure Result comes only from
     * exceptions thrown elsewhere in it.
     */
    suspend fun checkOrderUpdates(): Result<Int> = runCatching { checkOrderChanges() }

    companion object {
        /**
         * This margin lets products dated slightly before since still count as new.
         */
        private const val CLOCK_SKEW_SECONDS = 120L
        private const val RECENT_PRODUCT_HOURS = 48L

        /**
         * Parsea una fecha de la API a Instant de forma robusta.
         * Soporta: ISO_INSTANT, sin zona (asume TZ del teléfono), offset (OffsetDateTime),
         * solo fecha (YYYY-MM-DD).
         */
        fun parseDateToInstant(dateStr: String?): Instant? {
            // Formats are tried in order and the first that parses wins. A return inside
            // runCatching exits the function, while a parse exception falls through to the next
            // attempt.
            if (dateStr.isNullOrBlank()) return null
            val s = dateStr.trim()

            // 1) Instante con Z (ISO 8601)
            runCatching { return Instant.parse(s) }

            // 2) Fecha-hora local sin zona (asumir TZ del teléfono)
            runCatching {
                // Zone-less values are read in the device's current zone, so the resulting Instant
                // shifts if that zone changes.
                return LocalDateTime.parse(s, DateTimeFormatter.ISO_LOCAL_DATE_TIME)
                    .atZone(ZoneId.systemDefault())
                    .toInstant()
            }

            // 3) Formato con espacio entre fecha y hora
            runCatching {
                val fmt = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
                return LocalDateTime.parse(s, fmt)
                    .atZone(ZoneId.systemDefault())
                    .toInstant()
            }

            // 4) Fecha-hora con 'T' sin 'Z' ni '+': probar como UTC añadiendo 'Z'
            if (s.contains('T') && !s.endsWith('Z') && !s.contains('+')) {
                // Reached only when the earlier attempts failed. It appends Z and reads the text
                // as UTC.
                runCatching { return Instant.parse("${s}Z") }
            }

            // 5) Offset → Instant
            runCatching {
                return OffsetDateTime.parse(s).toInstant()
            }

            // 6) Solo fecha
            runCatching {
                // A date alone maps to local midnight of that day.
                return LocalDate.parse(s)
                    .atStartOfDay(ZoneId.systemDefault())
                    .toInstant()
            }

            return null
        }
    }
}
