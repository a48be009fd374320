/*
 * Writes the order-notification flag during an edit, overwriting any stored value.
 */
package com.example.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun MutablePreferences.setOrderNotifEnabledEdit(enabled: Boolean) {
    this[NotificationPreferences.KEY_ORDER_NOTIF_ENABLED] = enabled
}
