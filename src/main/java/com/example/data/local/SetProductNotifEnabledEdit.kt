/*
 * Writes the product toggle inside an edit block; the master switch is stored under a separate
 * key.
 */
package com.example.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal fun setProductNotifEnabledEdit(prefs: MutablePreferences, enabled: Boolean) {
    prefs[NotificationPreferences.KEY_PRODUCT_NOTIF_ENABLED] = enabled
}
