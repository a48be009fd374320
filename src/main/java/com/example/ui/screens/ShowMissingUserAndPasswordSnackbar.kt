package com.example.ui.screens

import androidx.compose.material3.SnackbarHostState

/** Muestra el mensaje de usuario y contraseña requeridos. */
internal suspend fun showMissingUserAndPasswordSnackbar(snackbarHostState: SnackbarHostState) {
    // Suspends the calling coroutine until the snackbar is dismissed.
    snackbarHostState.showSnackbar("Por favor completa el usuario y la contraseña")
}
