/*
 * Writes the overall notifications-enabled flag during an edit, overwriting any stored value.
 */
package com.example.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun MutablePreferences.setNotificationsEnabledEdit(enabled: Boolean) {
    this[NotificationPreferences.KEY_NOTIFICATIONS_ENABLED] = enabled
}
