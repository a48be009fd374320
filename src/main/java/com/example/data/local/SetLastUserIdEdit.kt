/*
 * Records or clears the last user ID during an edit.
 */
package com.example.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun MutablePreferences.setLastUserIdEdit(userId: Long?) {
    if (userId != null) {
        this[NotificationPreferences.KEY_LAST_USER_ID] = userId
    } else {
        // Preferences can't store null, so null removes the key.
        remove(NotificationPreferences.KEY_LAST_USER_ID)
    }
}
