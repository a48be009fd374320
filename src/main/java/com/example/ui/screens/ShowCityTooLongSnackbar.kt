package com.example.ui.screens

import androidx.compose.material3.SnackbarHostState

/** Muestra el mensaje de ciudad demasiado larga. */
internal suspend fun showCityTooLongSnackbar(snackbarHostState: SnackbarHostState) {
    // The 100-character limit is only text here, not enforced.
    snackbarHostState.showSnackbar("La ciudad no debe superar 100 caracteres")
}
