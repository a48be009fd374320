/*
 * Removes every key in these preferences, not only the notification keys.
 */
package com.example.data.local

import androidx.datastore.preferences.core.MutablePreferences

private suspend fun MutablePreferences.clearAllEdit() = clear()
