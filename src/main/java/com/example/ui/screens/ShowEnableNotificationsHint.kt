/*
 * Shows a snackbar prompting the user to enable notifications, suspending until it is dismissed.
 */
package com.example.ui.screens

import androidx.compose.material3.SnackbarHostState

internal suspend fun showEnableNotificationsHint(snackbarHostState: SnackbarHostState) {
    snackbarHostState.showSnackbar(message = "Activa las notificaciones para recibir novedades de tus pedidos")
}
