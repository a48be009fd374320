/*
 * Overwrites the stored order-status set wholesale; callers pass strings already encoded as
 * "id:status".
 */
package com.example.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal fun setOrderStatusesEdit(prefs: MutablePreferences, stringSet: Set<String>) {
    prefs[NotificationPreferences.KEY_ORDER_STATUSES] = stringSet
}
