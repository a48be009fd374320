package com.example.data.local

import android.content.Context

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.preferencesDataStore
import androidx.datastore.preferences.core.Preferences

/** DataStore top-level extension — входит в файл NotificationPreferences.kt. */
internal val Context.notificationDataStore: DataStore<Preferences> by
preferencesDataStore(name = "notifications_prefs")
