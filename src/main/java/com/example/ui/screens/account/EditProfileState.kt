package com.example.ui.screens.account

/**
 * UI state del formulario EditProfile; el éxito llega como evento.
 */
sealed interface EditProfileState {
    data object Idle : EditProfileState
    data object Loading : EditProfileState
    data class Error(val message: String) : EditProfileState
}
