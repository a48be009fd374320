package com.example.ui.screens.account

/**
 * UI state del formulario ChangeEmail; el éxito llega como evento.
 */
sealed interface ChangeEmailState {
    data object Idle : ChangeEmailState
    data object Loading : ChangeEmailState
    data class Error(val message: String) : ChangeEmailState
}
