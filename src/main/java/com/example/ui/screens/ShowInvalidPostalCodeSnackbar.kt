package com.example.ui.screens

import androidx.compose.material3.SnackbarHostState

/** Muestra el mensaje de codigo postal invalido. */
internal suspend fun showInvalidPostalCodeSnackbar(snackbarHostState: SnackbarHostState) {
    // The five-digit rule appears only in this text; keep it matching the check.
    snackbarHostState.showSnackbar("El código postal debe tener 5 dígitos")
}
