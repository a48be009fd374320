package com.example.ui.screens

import androidx.compose.material3.SnackbarHostState

/** Muestra el mensaje de contraseñas distintas. */
internal suspend fun showPasswordMismatchSnackbar(snackbarHostState: SnackbarHostState) {
    // Checks nothing itself; it only shows this fixed message.
    snackbarHostState.showSnackbar("Las contraseñas no coinciden")
}
