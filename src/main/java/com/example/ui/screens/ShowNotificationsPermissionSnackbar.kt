package com.example.ui.screens

import androidx.compose.material3.SnackbarHostState

/**
 * Muestra un aviso informativo invitando al usuario a activar las notificaciones,
 * a partir del resultado del launcher de permisos.
 *
 * @param snackbarHostState Estado del host del Snackbar desde donde mostramos
 * el mensaje.
 */
suspend fun showNotificationsPermissionSnackbar(snackbarHostState: SnackbarHostState) {
    // No action label is given, so duration defaults to Short and the call returns Dismissed once
    // it hides.
    snackbarHostState.showSnackbar(
        message = "Activa las notificaciones para recibir novedades de tus pedidos"
    )
}
