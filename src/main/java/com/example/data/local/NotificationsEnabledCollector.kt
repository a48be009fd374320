/*
 * Adapts a Preferences stream to the master switch, forwarding the stored value for each snapshot,
 * or true when the key is absent.
 */
package com.example.data.local

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

class NotificationsEnabledCollector(private val collector: FlowCollector<Boolean>) :
    FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[NotificationPreferences.KEY_NOTIFICATIONS_ENABLED] ?: true)
    }
}
