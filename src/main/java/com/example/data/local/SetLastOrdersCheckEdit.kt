/*
 * Stores the string as the last orders check, overwriting any earlier value, without checking its
 * format.
 */
package com.example.data.local

import androidx.datastore.preferences.core.MutablePreferences

private suspend fun MutablePreferences.setLastOrdersCheckEdit(isoTime: String) {
    this[NotificationPreferences.KEY_LAST_ORDERS_CHECK] = isoTime
}
