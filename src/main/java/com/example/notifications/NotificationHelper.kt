/*
 * Builds and posts local notifications for order status changes, new products, payment reminders
 * and Zelle receipt confirmations. Every public posting method first calls canSendNotifications
 * and then picks its title and text. It builds an Intent to MainActivity carrying one of the
 * ACTION_* constants and an optional id extra, and wraps that Intent in an immutable
 * PendingIntent. It then builds the notification on a channel id from NotificationChannels and
 * posts it. On Android 8+ those channels must already have been created by
 * NotificationChannels.createChannels for the notifications to appear.
 */
package com.example.notifications

import android.Manifest
import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.example.MainActivity
import com.example.R
import com.example.data.dto.ProductDto
import com.example.util.HapticHelper

/**
 * Holds only the Context. Each call fetches NotificationManagerCompat again, so an instance keeps
 * no state between notifications.
 */
class NotificationHelper(private val context: Context) {

    /**
     * These are the Intent actions and extra keys MainActivity receives. The receiving side must
     * use exactly these strings.
     */
    companion object {
        // Actions
        const val ACTION_VIEW_CATALOG = "com.example.notifications.VIEW_CATALOG"
        const val ACTION_VIEW_ORDERS = "com.example.notifications.VIEW_ORDERS"
        const val ACTION_VIEW_ORDER = "com.example.notifications.VIEW_ORDER"
        const val ACTION_VIEW_PRODUCT = "com.example.notifications.VIEW_PRODUCT"
        // Extras
        const val EXTRA_PRODUCT_ID = "extra_product_id"
        const val EXTRA_ORDER_ID = "extra_order_id"
    }

    /**
     * Verificación de tiempo de ejecución de notificaciones.
     * Verifica POST_NOTIFICATIONS para Android 13 (API 33) y superior.
     */
    fun canSendNotifications(): Boolean {
        // This check comes first. If notifications are turned off for the app, the method returns
        // false on any API level without looking at the runtime permission.
        val notificationManager = NotificationManagerCompat.from(context)
        if (!notificationManager.areNotificationsEnabled()) {
            Log.w("NOTIF", "NotificationHelper: notificaciones deshabilitadas a nivel de sistema")
            return false
        }
        
        // POST_NOTIFICATIONS is a runtime permission only from API 33. Below that, being enabled
        // at system level is enough, and the method reaches return true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val hasPermission = ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED
            
            if (!hasPermission) {
                Log.w("NOTIF", "NotificationHelper: permiso POST_NOTIFICATIONS no concedido")
                return false
            }
        }
        
        return true
    }

    // ================= PEDIDOS =================

    /**
     * Notificación de cambio de estado de pedido.
     * Captura SecurityException al llamar a notify().
     */
    fun notifyOrderStatusChange(orderId: Long, orderNumber: String, status: String) {
        // When the gate fails, the method returns silently after the log line and throws no
        // exception.
        if (!canSendNotifications()) return

        // Matching is case-insensitive, so "COMPLETED" and "completed" give the same text. Any
        // other status, e.g. "pending", takes the else branch, which returns without posting
        // anything.
        val (title, message) = when (status.lowercase()) {
            "processing" -> Pair(
                "¡Pedido en preparación!",
                "Pago recibido. Tu pedido #$orderNumber está siendo preparado."
            )
            "completed" -> Pair(
                "¡Pedido completado!",
                "Tu pedido #$orderNumber ha sido entregado exitosamente."
            )
            "cancelled" -> Pair(
                "Pedido cancelado",
                "Tu pedido #$orderNumber ha sido cancelado."
            )
            "refunded" -> Pair(
                "Pedido reembolsado",
                "Tu pedido #$orderNumber ha sido reembolsado."
            )
            "failed" -> Pair(
                "Problema con el pedido",
                "Hubo un inconveniente con el pedido #$orderNumber."
            )
            else -> return
        }

        // CLEAR_TOP together with SINGLE_TOP reuses a MainActivity already at the top of the task.
        // That instance receives this intent through onNewIntent instead of a new copy being
        // stacked.
        val intent = Intent(context, MainActivity::class.java).apply {
            action = ACTION_VIEW_ORDER
            putExtra(EXTRA_ORDER_ID, orderId)
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }

        // The request code and the notification id are both orderId.toInt(), and toInt keeps the
        // low 32 bits of the Long. A later status change for the same order therefore replaces its
        // earlier notification. FLAG_UPDATE_CURRENT refreshes the extras of the matching
        // PendingIntent.
        val pendingIntent = PendingIntent.getActivity(
            context,
            orderId.toInt(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // On Android 8+, the channel's importance and vibration decide how the notification
        // behaves. setPriority and setVibrate take effect only on older versions.
        val notification = NotificationCompat.Builder(context, NotificationChannels.CHANNEL_ORDERS)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(title)
            .setContentText(message)
            .setStyle(NotificationCompat.BigTextStyle().bigText(message))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setVibrate(HapticHelper.ORDER_STATUS_NOTIFICATION_PATTERN)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .build()

        // A SecurityException from notify is logged and swallowed, so the caller gets no signal
        // that posting failed.
        try {
            NotificationManagerCompat.from(context).notify(orderId.toInt(), notification)
            Log.d("NOTIF", "Notificación pedido #$orderNumber ($status)")
        } catch (e: SecurityException) {
            Log.e("NOTIF", "Error al enviar notificación de pedido #$orderNumber", e)
        }
    }

    // Alias of notifyOrderStatusChange
    fun showOrderStatusNotification(orderId: Long, orderNumber: String, status: String) {
        notifyOrderStatusChange(orderId, orderNumber, status)
    }

    // ================= PRODUCTOS =================

    /**
     * Notificación de nuevos productos agregados.
     * Captura SecurityException al llamar a notify().
     */
    fun notifyNewProducts(products: List<ProductDto>) {
        // An empty list returns before any intent is built.
        if (!canSendNotifications() || products.isEmpty()) return

        val title: String
        val message: String
        val intent = Intent(context, MainActivity::class.java)

        // A single product opens that product's detail, with its id as an extra. Two or more
        // products open the catalog, and the text lists at most three names. For example, five
        // products A to E give "Nuevos productos: A, B, C...".
        if (products.size == 1) {
            title = "¡Nuevo producto disponible!"
            message = "Descubre ${products.first().name} en nuestro catálogo."
            intent.action = ACTION_VIEW_PRODUCT
            intent.putExtra(EXTRA_PRODUCT_ID, products.first().id)
        } else {
            title = "¡Novedades en MarketDLicias!"
            val names = products.take(3).joinToString(", ") { it.name }
            message = "Nuevos productos: $names${if (products.size > 3) "..." else ""}"
            intent.action = ACTION_VIEW_CATALOG
        }

        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP

        // The id is 200000 plus the current milliseconds modulo 100000, so it falls in
        // 200000..299999. A clock ending in 12345 ms gives 212345. Two calls get the same id only
        // when their clock values match modulo 100000. Otherwise successive product notifications
        // stack instead of replacing each other.
        val notificationId = 200000 + (System.currentTimeMillis() % 100000).toInt()
        // Because the time-based id also serves as the request code, this PendingIntent stays
        // distinct from those of earlier product notifications.
        val pendingIntent = PendingIntent.getActivity(
            context,
            notificationId,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val notification = NotificationCompat.Builder(context, NotificationChannels.CHANNEL_PRODUCTS)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(title)
            .setContentText(message)
            .setStyle(NotificationCompat.BigTextStyle().bigText(message))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setVibrate(HapticHelper.NEW_PRODUCTS_NOTIFICATION_PATTERN)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .build()

        try {
            NotificationManagerCompat.from(context).notify(notificationId, notification)
            Log.d("NOTIF", "Notificación nuevos productos (${products.size})")
        } catch (e: SecurityException) {
            Log.e("NOTIF", "Error al enviar notificación de nuevos productos", e)
        }
    }

    /**
     * Variant accepting product names.
     */
    fun showNewProductsNotification(productNames: List<String>, singleProductId: Long? = null) {
        // Same gate as notifyNewProducts: no permission or an empty list means nothing is posted.
        if (!canSendNotifications() || productNames.isEmpty()) return

        val title: String
        val message: String
        val intent = Intent(context, MainActivity::class.java)

        // Abre el producto solo si hay un único producto con id conocido; si no, el catálogo
        if (singleProductId != null && productNames.size == 1) {
            intent.action = ACTION_VIEW_PRODUCT
            intent.putExtra(EXTRA_PRODUCT_ID, singleProductId)
        } else {
            intent.action = ACTION_VIEW_CATALOG
        }

        // The title and text depend only on the count. One name with a null id still shows the
        // single-product text but opens the catalog.
        title = if (productNames.size == 1) "¡Nuevo producto disponible!" else "¡Novedades en MarketDLicias!"
        message = if (productNames.size == 1) {
            "Descubre ${productNames.first()} en nuestro catálogo."
        } else {
            "Nuevos productos: ${productNames.take(3).joinToString(", ")}${if (productNames.size > 3) "..." else ""}"
        }

        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        
        // This uses the same time-based scheme as notifyNewProducts, so ids from both methods
        // share the 200000..299999 range.
        val notificationId = 200000 + (System.currentTimeMillis() % 100000).toInt()
        val pendingIntent = PendingIntent.getActivity(
            context,
            notificationId,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val notification = NotificationCompat.Builder(context, NotificationChannels.CHANNEL_PRODUCTS)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(title)
            .setContentText(message)
            .setStyle(NotificationCompat.BigTextStyle().bigText(message))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setVibrate(HapticHelper.NEW_PRODUCTS_NOTIFICATION_PATTERN)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .build()

        try {
            NotificationManagerCompat.from(context).notify(notificationId, notification)
            Log.d("NOTIF", "Notificación nuevos productos (${productNames.size})")
        } catch (e: SecurityException) {
            Log.e("NOTIF", "Error al enviar notificación de nuevos productos", e)
        }
    }

    // ================= PAGO Y ZELLE =================

    fun showPaymentReminderNotification(orderId: Long, orderNumber: String) {
        if (!canSendNotifications()) return

        val title = "Pago pendiente"
        val message = "Recuerda completar el pago de tu pedido #$orderNumber vía Zelle para comenzar su preparación."

        val intent = Intent(context, MainActivity::class.java).apply {
            action = ACTION_VIEW_ORDER
            putExtra(EXTRA_ORDER_ID, orderId)
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }

        // The request code and notification id are both 300000 + orderId, so order 42 gives
        // 300042. Reposting a reminder for the same order replaces the previous one.
        val pendingIntent = PendingIntent.getActivity(
            context,
            (300000L + orderId).toInt(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // There is no setVibrate here. The payment channel enables vibration without a custom
        // pattern, so on Android 8+ the system's default vibration applies.
        val notification = NotificationCompat.Builder(context, NotificationChannels.CHANNEL_PAYMENT_REMINDERS)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(title)
            .setContentText(message)
            .setStyle(NotificationCompat.BigTextStyle().bigText(message))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .build()

        try {
            NotificationManagerCompat.from(context).notify((300000L + orderId).toInt(), notification)
            Log.d("NOTIF", "Notificación recordatorio de pago pedido #$orderNumber")
        } catch (e: SecurityException) {
            Log.e("NOTIF", "Error al enviar recordatorio de pago", e)
        }
    }

    /**
     * The request code and notification id are both 400000 + orderId, so order 42 gives 400042.
     * That differs from the reminder's 300042, so the confirmation and the reminder for order 42
     * appear side by side.
     */
    fun showZelleConfirmationSentNotification(orderId: Long, orderNumber: String) {
        if (!canSendNotifications()) return

        val title = "Comprobante de Zelle enviado"
        val message = "Hemos recibido los datos de confirmación para el pedido #$orderNumber. Tu pedido está en revisión."

        val intent = Intent(context, MainActivity::class.java).apply {
            action = ACTION_VIEW_ORDER
            putExtra(EXTRA_ORDER_ID, orderId)
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }

        val pendingIntent = PendingIntent.getActivity(
            context,
            (400000L + orderId).toInt(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val notification = NotificationCompat.Builder(context, NotificationChannels.CHANNEL_PAYMENT_REMINDERS)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(title)
            .setContentText(message)
            .setStyle(NotificationCompat.BigTextStyle().bigText(message))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .build()

        try {
            NotificationManagerCompat.from(context).notify((400000L + orderId).toInt(), notification)
            Log.d("NOTIF", "Notificación comprobante Zelle enviado pedido #$orderNumber")
        } catch (e: SecurityException) {
            Log.e("NOTIF", "Error al enviar confirmación de comprobante Zelle", e)
        }
    }
}
