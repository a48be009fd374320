package com.example.data.local

import androidx.datastore.preferences.core.MutablePreferences

/**
 * The last products check also stays, so only order state restarts.
 */
private suspend fun MutablePreferences.onUserChangedEdit(
    newUserId: Long?
) {
    // Reset order tracking; notified products are kept
    remove(NotificationPreferences.KEY_LAST_ORDERS_CHECK)
    remove(NotificationPreferences.KEY_ORDER_STATUSES)
    // Update the last user ID
    if (newUserId != null) {
        this[NotificationPreferences.KEY_LAST_USER_ID] = newUserId
    } else {
        // A null ID is kept by removing the key.
        remove(NotificationPreferences.KEY_LAST_USER_ID)
    }
}
