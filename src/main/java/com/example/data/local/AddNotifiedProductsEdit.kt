/*
 * Adds a list of product IDs to the stored notified-product set during an edit.
 */
package com.example.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun MutablePreferences.addNotifiedProductsEdit(
    productIds: List<String>
) {
    val current = this[NotificationPreferences.KEY_NOTIFIED_PRODUCTS] ?: emptySet()
    // toSet drops duplicate IDs before the union.
    this[NotificationPreferences.KEY_NOTIFIED_PRODUCTS] = current + productIds.toSet()
}
