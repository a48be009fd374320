/*
 * Declares the Context-level preferences DataStore named "custom_content_cache" that
 * CustomContentCache reads and writes.
 */
package com.example.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

internal val Context.customContentDataStore: DataStore<Preferences> by preferencesDataStore(name = "custom_content_cache")
