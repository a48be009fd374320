package com.example.ui.screens

import androidx.compose.material3.SnackbarHostState

/**
 * Muestra un aviso emergente (Snackbar) cuando el usuario intenta registrarse
 * sin ingresar sus apellidos.
 */
suspend fun showLastNameRequiredSnackbar(snackbarHostState: SnackbarHostState) {
    // Cancelling the calling coroutine removes this snackbar before its timeout ends.
    snackbarHostState.showSnackbar("Por favor ingresa tus apellidos")
}
