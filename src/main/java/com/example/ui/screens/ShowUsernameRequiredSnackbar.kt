/*
 * Shows a snackbar asking the user to enter a username.
 */
package com.example.ui.screens

import androidx.compose.material3.SnackbarHostState

suspend fun showUsernameRequiredSnackbar(snackbarHostState: SnackbarHostState) {
    snackbarHostState.showSnackbar("Por favor ingresa un nombre de usuario")
}
