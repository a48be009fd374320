package com.example.ui.screens

import androidx.compose.material3.SnackbarHostState

/** Muestra el mensaje de confirmación de contraseña requerida. */
internal suspend fun showConfirmPasswordSnackbar(snackbarHostState: SnackbarHostState) {
    // Must run inside a coroutine, which stays suspended until dismissal.
    snackbarHostState.showSnackbar("Por favor confirma tu contraseña")
}
