/*
 * Stores the main notification switch and, only when it is turned on, goes on to
 * activateNotifications with the same context, launcher, scope and snackbar host.
 */
package com.example.ui.screens

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.material3.SnackbarHostState
import com.example.data.local.NotificationPreferences
import kotlinx.coroutines.CoroutineScope

internal suspend fun setNotificationsAndActivate(
    preferences: NotificationPreferences,
    isChecked: Boolean,
    context: Context,
    permissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState
) {
    preferences.setNotificationsEnabled(isChecked)
    // Turning the switch off only writes false and triggers nothing else.
    if (isChecked) {
        activateNotifications(context, permissionLauncher, scope, preferences, snackbarHostState)
    }
}
