/*
 * Forwards the product toggle from each Preferences snapshot, or true when it is unset, without
 * consulting the master switch.
 */
package com.example.data.local

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

class ProductNotifEnabledCollector(private val collector: FlowCollector<Boolean>) :
    FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[NotificationPreferences.KEY_PRODUCT_NOTIF_ENABLED] ?: true)
    }
}
