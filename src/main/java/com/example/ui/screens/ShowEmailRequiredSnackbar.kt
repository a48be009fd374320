/*
 * Shows a snackbar asking the user to enter an email address.
 */
package com.example.ui.screens

import androidx.compose.material3.SnackbarHostState

suspend fun showEmailRequiredSnackbar(snackbarHostState: SnackbarHostState) {
    snackbarHostState.showSnackbar("Por favor ingresa un correo electrónico")
}
