package com.example.ui.screens.account

/**
 * UI state del formulario Forgot Password.
 */
sealed interface ForgotPasswordState {
    /** Estado inicial / entre submits. */
    data object Idle : ForgotPasswordState

    /** Request en curso. */
    data object Loading : ForgotPasswordState

    /**
     * La solicitud de recuperación fue aceptada.
     * @param message mensaje exhibido al usuario.
     */
    data class Success(val email: String, val message: String) : ForgotPasswordState

    /** Error de validación local o de la solicitud. */
    data class Error(val message: String) : ForgotPasswordState
}
