package com.example.ui.screens

import androidx.compose.material3.SnackbarHostState

/**
 * Muestra al usuario un aviso cuando el correo electrónico ingresado
 * no es válido.
 *
 * @param snackbarHostState Estado del host del Snackbar desde donde
 * mostramos el aviso.
 */
suspend fun showInvalidEmailSnackbar(snackbarHostState: SnackbarHostState) {
    // Suspends until dismissed; a call made while another snackbar shows waits its turn.
    snackbarHostState.showSnackbar("Por favor ingresa un correo electrónico válido")
}
