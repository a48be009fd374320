/*
 * Stores the string as the last products check, overwriting any earlier value, without checking
 * its format.
 */
package com.example.data.local

import androidx.datastore.preferences.core.MutablePreferences

private suspend fun MutablePreferences.setLastProductsCheckEdit(isoTime: String) {
    this[NotificationPreferences.KEY_LAST_PRODUCTS_CHECK] = isoTime
}
