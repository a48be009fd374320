/*
 * Flags a refresh as running, requests a new token from the auth repository, then reports success
 * or the error in a snackbar.
 */
package com.example.ui.screens

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.example.data.repository.AppRepositories

internal suspend fun refreshPasswordEffect(
    isRefreshingPassword: MutableState<Boolean>,
    snackbarHostState: SnackbarHostState
) {
    isRefreshingPassword.value = true
    val result = AppRepositories.authRepository.refreshToken()
    result.onSuccess {
        snackbarHostState.showSnackbar("Nueva clave de aplicación generada con éxito")
    }
    result.onFailure { err ->
        snackbarHostState.showSnackbar(err.message ?: "Error al renovar clave")
    }
    // Cleared only after the snackbar closes, since showSnackbar suspends until dismissed.
    isRefreshingPassword.value = false
}
