package com.example.ui.screens

import androidx.compose.material3.SnackbarHostState

/**
 * Muestra un aviso emergente (Snackbar) cuando los apellidos ingresados por el usuario
 * superan el máximo de caracteres.
 */
suspend fun showLastNameTooLongSnackbar(snackbarHostState: SnackbarHostState) {
    // The 100 is literal text; keep it equal to the last-name length limit.
    snackbarHostState.showSnackbar("Los apellidos no deben superar 100 caracteres")
}
