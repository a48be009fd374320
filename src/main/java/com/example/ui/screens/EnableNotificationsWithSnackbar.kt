/*
 * Saves notifications as enabled, then confirms with a snackbar.
 */
package com.example.ui.screens

import androidx.compose.material3.SnackbarHostState
import com.example.data.local.NotificationPreferences

suspend fun enableNotificationsWithSnackbar(
    preferences: NotificationPreferences,
    snackbarHostState: SnackbarHostState
) {
    preferences.setNotificationsEnabled(true)
    // Suspends until the snackbar is dismissed or times out.
    snackbarHostState.showSnackbar(message = "Notificaciones activadas")
}
