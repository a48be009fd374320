/*
 * Replaces the stored order-status set outright; earlier entries are not merged.
 */
package com.example.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun MutablePreferences.saveOrderStatusesEdit(
    statuses: Set<String>
) {
    this[NotificationPreferences.KEY_ORDER_STATUSES] = statuses
}
