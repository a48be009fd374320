package com.example.ui.screens.account

/**
 * UI state del formulario ChangePassword; el éxito llega como evento.
 */
sealed interface ChangePasswordState {
    data object Idle : ChangePasswordState
    data object Loading : ChangePasswordState
    data class Error(val message: String) : ChangePasswordState
}
