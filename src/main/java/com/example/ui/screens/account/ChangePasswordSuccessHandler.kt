package com.example.ui.screens.account

import androidx.compose.runtime.MutableState

/**
 * Handler del evento Success de cambio de contrasena.
 */
internal class ChangePasswordSuccessHandler(
    private val successDialogMessage: MutableState<String>,
    private val showSuccessDialog: MutableState<Boolean>,
) {
    /**
     * Used as an expression, so the when must be exhaustive: a new ChangePasswordEvent subtype
     * needs a branch here.
     */
    suspend operator fun invoke(event: ChangePasswordEvent) = when (event) {
        is ChangePasswordEvent.Success -> {
            // Mostramos el mensaje del backend (o un fallback claro).
            val backendMessage = event.response.message
            // A blank backend message falls back to a fixed text asking the user to sign in again
            // with the new password.
            successDialogMessage.value = if (backendMessage.isBlank()) {
                "Contraseña actualizada. Por seguridad, vuelve a iniciar sesión con tu nueva contraseña."
            } else {
                backendMessage
            }
            showSuccessDialog.value = true
        }
    }
}
