/*
 * Removes the two last-check times and the last user ID; all other keys stay.
 */
package com.example.data.local

import androidx.datastore.preferences.core.MutablePreferences

private suspend fun MutablePreferences.clearSessionEdit() {
    remove(NotificationPreferences.KEY_LAST_ORDERS_CHECK)
    remove(NotificationPreferences.KEY_LAST_PRODUCTS_CHECK)
    remove(NotificationPreferences.KEY_LAST_USER_ID)
}
