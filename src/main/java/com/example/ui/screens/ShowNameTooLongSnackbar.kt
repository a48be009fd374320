package com.example.ui.screens

import androidx.compose.material3.SnackbarHostState

/**
 * Muestra un aviso emergente (Snackbar) cuando el nombre ingresado por el usuario
 * supera el máximo de caracteres.
 */
suspend fun showNameTooLongSnackbar(snackbarHostState: SnackbarHostState) {
    // The 100 is literal text here; change it with the name length check.
    snackbarHostState.showSnackbar("El nombre no debe superar 100 caracteres")
}
