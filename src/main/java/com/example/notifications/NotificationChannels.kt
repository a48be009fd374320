/*
 * Registers the app's three notification channels on Android 8+, all with high importance and
 * vibration, two of them with patterns from HapticHelper. NotificationHelper posts to these
 * channels by the CHANNEL_* ids, so createChannels needs to run before any notification is posted.
 */
package com.example.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import com.example.util.HapticHelper

object NotificationChannels {

    /**
     * The system stores the user's channel settings under these ids. Renaming one creates a new
     * channel and leaves the old one in place.
     */
    const val CHANNEL_ORDERS = "orders_channel"
    const val CHANNEL_PRODUCTS = "products_channel"
    const val CHANNEL_PAYMENT_REMINDERS = "payment_reminders_channel"

    /**
     * Crear todos los canales notificaciones para Android O+
     * Se verifica la versión del SDK antes de llamar a las APIs de canal.
     */
    fun createChannels(context: Context) {
        // NotificationChannel exists only from API 26. Older versions return here and rely on
        // per-notification settings.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }

        // If the service is missing or of another type, the as? cast yields null and no channels
        // are created.
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
                ?: return

        // ── Pedidos ──
        val ordersChannel = NotificationChannel(
            CHANNEL_ORDERS,
            "Actualizaciones de Pedidos",
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = "Notificaciones sobre cambios de estado en tus pedidos"
            enableVibration(true)
            vibrationPattern = HapticHelper.ORDER_STATUS_NOTIFICATION_PATTERN
        }

        // ── Productos ──
        val productsChannel = NotificationChannel(
            CHANNEL_PRODUCTS,
            "Nuevos Productos y Ofertas",
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = "Novedades sobre nuevos productos agregados al catálogo"
            enableVibration(true)
            vibrationPattern = HapticHelper.NEW_PRODUCTS_NOTIFICATION_PATTERN
        }

        // ── Recordatorios de pago/Zelle ──
        val paymentRemindersChannel = NotificationChannel(
            CHANNEL_PAYMENT_REMINDERS,
            "Recordatorios de Pago",
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = "Recordatorios de pagos pendientes y comprobantes Zelle"
            enableVibration(true)
        }

        // Re-creating an existing channel is allowed. The system updates the name and description
        // but keeps the importance and vibration it was first created with.
        notificationManager.createNotificationChannels(
            listOf(ordersChannel, productsChannel, paymentRemindersChannel)
        )
    }
}
