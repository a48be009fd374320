/*
 * Unions new IDs into the stored notified-product set during an edit, keeping earlier entries.
 */
package com.example.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun MutablePreferences.addNotifiedProductIdsEdit(
    newIds: Set<String>
) {
    // A missing key starts from an empty set.
    val current = this[NotificationPreferences.KEY_NOTIFIED_PRODUCTS] ?: emptySet()
    this[NotificationPreferences.KEY_NOTIFIED_PRODUCTS] = current + newIds
}
