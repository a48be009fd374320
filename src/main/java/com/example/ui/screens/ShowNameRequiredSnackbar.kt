package com.example.ui.screens

import androidx.compose.material3.SnackbarHostState

/**
 * Muestra un aviso emergente (Snackbar) pidiendo al usuario que ingrese su nombre.
 */
suspend fun showNameRequiredSnackbar(snackbarHostState: SnackbarHostState) {
    // Returns only after this snackbar hides, so code after the call runs later.
    snackbarHostState.showSnackbar("Por favor ingresa tu nombre")
}
