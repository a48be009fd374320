package com.example.ui.screens

import androidx.compose.material3.SnackbarHostState

/** Muestra el mensaje de direccion demasiado larga. */
internal suspend fun showAddressTooLongSnackbar(snackbarHostState: SnackbarHostState) {
    // The 200-character limit is only text here, not enforced.
    snackbarHostState.showSnackbar("La dirección no debe superar 200 caracteres")
}
