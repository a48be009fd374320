/*
 * Checks an email on the client and asks the auth repository to start a password reset.
 * requestPasswordReset trims the input and rejects blank or malformed addresses with an Error
 * before any request is made. It then moves through Loading to either Success, which keeps the
 * cleaned email and the repository's message, or Error. resetState returns the form to Idle, for
 * example before a new attempt.
 */
package com.example.ui.screens.account

import android.util.Patterns
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.repository.AppRepositories
import com.example.data.repository.AuthRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * ViewModel del flujo Forgot Password.
 *
 * Valida el email en cliente y solicita el restablecimiento de contraseña al repositorio.
 */
class ForgotPasswordViewModel(
    private val authRepository: AuthRepository = AppRepositories.authRepository
) : ViewModel() {

    private val _state = MutableStateFlow<ForgotPasswordState>(ForgotPasswordState.Idle)
    val state: StateFlow<ForgotPasswordState> = _state.asStateFlow()

    fun resetState() {
        _state.value = ForgotPasswordState.Idle
    }

    fun requestPasswordReset(email: String) {
        val cleanEmail = email.trim()

        if (cleanEmail.isBlank()) {
            _state.value = ForgotPasswordState.Error("Por favor ingresa tu email")
            return
        }
        // The blank check runs first, so an empty field gets its own message instead of the format
        // error.
        if (!Patterns.EMAIL_ADDRESS.matcher(cleanEmail).matches()) {
            _state.value = ForgotPasswordState.Error("El email no tiene un formato válido")
            return
        }

        viewModelScope.launch {
            _state.value = ForgotPasswordState.Loading
            authRepository.requestPasswordReset(cleanEmail)
                .onSuccess { message ->
                    _state.value = ForgotPasswordState.Success(
                        email = cleanEmail,
                        message = message
                    )
                }
                .onFailure { error ->
                    _state.value = ForgotPasswordState.Error(
                        error.message ?: "Ocurrió un error. Intenta nuevamente."
                    )
                }
        }
    }
}
