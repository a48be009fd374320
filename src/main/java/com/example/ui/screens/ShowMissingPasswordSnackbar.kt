package com.example.ui.screens

import androidx.compose.material3.SnackbarHostState

/** Muestra el mensaje de contraseña requerida. */
internal suspend fun showMissingPasswordSnackbar(snackbarHostState: SnackbarHostState) {
    // If another snackbar is showing, this waits its turn before displaying.
    snackbarHostState.showSnackbar("Por favor ingresa una contraseña")
}
