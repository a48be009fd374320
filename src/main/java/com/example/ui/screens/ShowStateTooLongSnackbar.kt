package com.example.ui.screens

import androidx.compose.material3.SnackbarHostState

/** Muestra el mensaje de estado demasiado largo. */
internal suspend fun showStateTooLongSnackbar(snackbarHostState: SnackbarHostState) {
    // The SnackbarResult is discarded, so callers cannot tell how it closed.
    snackbarHostState.showSnackbar("El estado/provincia no debe superar 100 caracteres")
}
