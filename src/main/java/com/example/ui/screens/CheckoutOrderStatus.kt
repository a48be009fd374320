/*
 * Records a checkout response's order status in the order-status map kept in notification
 * preferences.
 */
package com.example.ui.screens

import android.util.Log

import com.example.data.dto.CheckoutResponse
import com.example.data.repository.AppRepositories

internal suspend fun saveCheckoutOrderStatus(response: CheckoutResponse) {
    try {
        val prefs = AppRepositories.notificationPreferences
        // The map is copied to a mutable one, the entry for this order id is added or overwritten,
        // and the whole map is written back.
        val statuses = prefs.getOrderStatuses().toMutableMap()
        statuses[response.order.id] = response.order.status
        prefs.setOrderStatuses(statuses)
        Log.d("NOTIF", "Checkout: pedido ${response.order.id} como ${response.order.status}")
    } catch (e: Exception) {
        Log.w("NOTIF", "Error guardando estado de pedido tras checkout: ${e.message}")
    }
}
