package com.example.ui.screens

import androidx.compose.material3.SnackbarHostState

/** Muestra el mensaje de teléfono inválido. */
internal suspend fun showInvalidPhoneSnackbar(snackbarHostState: SnackbarHostState) {
    // No action label is passed, so the default duration is short.
    snackbarHostState.showSnackbar("El teléfono no tiene un formato válido")
}
