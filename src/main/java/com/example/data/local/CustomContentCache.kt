/*
 * Stores one set of five string fields in a preferences DataStore, together with the time they
 * were written and a lifetime in milliseconds. set stamps the current time and converts minutes to
 * milliseconds. get reads one snapshot and returns null when nothing is stored or the entry is
 * past its lifetime, unless ignoreExpiry is true.
 */
package com.example.data.local

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.example.data.dto.CustomContentFields
import kotlinx.coroutines.flow.first

class CustomContentCache(private val context: Context) {
    companion object {
        val KEY_FIELD_1 = stringPreferencesKey("custom_content_field_1")
        val KEY_FIELD_2 = stringPreferencesKey("custom_content_field_2")
        val KEY_FIELD_3 = stringPreferencesKey("custom_content_field_3")
        val KEY_FIELD_4 = stringPreferencesKey("custom_content_field_4")
        val KEY_FIELD_5 = stringPreferencesKey("custom_content_field_5")
        val KEY_TIMESTAMP = longPreferencesKey("custom_content_timestamp")
        val KEY_TTL_MILLIS = longPreferencesKey("custom_content_ttl_millis")
    }

    suspend fun get(ignoreExpiry: Boolean = false): CustomContentFields? {
        val prefs = context.customContentDataStore.data.first()
        // The timestamp is the marker that anything was stored; without it the fields are not
        // read.
        val timestamp = prefs[KEY_TIMESTAMP] ?: return null
        // Falls back to one hour, 3,600,000 ms, when no lifetime was saved.
        val ttl = prefs[KEY_TTL_MILLIS] ?: 60 * 60 * 1000L
        
        if (!ignoreExpiry) {
            val now = System.currentTimeMillis()
            // The test is strictly greater, so an entry read exactly ttl ms after writing is still
            // returned; with the default, T+3,600,001 ms is expired.
            if (now - timestamp > ttl) return null // Expired
        }

        return CustomContentFields(
            field1 = prefs[KEY_FIELD_1] ?: "",
            field2 = prefs[KEY_FIELD_2] ?: "",
            field3 = prefs[KEY_FIELD_3] ?: "",
            field4 = prefs[KEY_FIELD_4] ?: "",
            field5 = prefs[KEY_FIELD_5] ?: ""
        )
    }

    suspend fun set(fields: CustomContentFields, ttlMinutes: Int = 60) {
        // One edit block writes fields, timestamp and lifetime together; ttlMinutes 60 becomes
        // 3,600,000 ms.
        context.customContentDataStore.edit { prefs ->
            prefs[KEY_FIELD_1] = fields.field1
            prefs[KEY_FIELD_2] = fields.field2
            prefs[KEY_FIELD_3] = fields.field3
            prefs[KEY_FIELD_4] = fields.field4
            prefs[KEY_FIELD_5] = fields.field5
            prefs[KEY_TIMESTAMP] = System.currentTimeMillis()
            prefs[KEY_TTL_MILLIS] = ttlMinutes * 60 * 1000L
        }
    }

    suspend fun clear() {
        // Removes the timestamp along with everything else, so a later get returns null.
        context.customContentDataStore.edit { it.clear() }
    }
}
