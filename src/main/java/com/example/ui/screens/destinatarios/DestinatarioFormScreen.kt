/*
 * Turns each form event into UI effects: a save notifies the shared destinatarios repository and
 * navigates back, a message shows a snackbar, and a missing record shows a fixed snackbar then
 * navigates back.
 */
package com.example.ui.screens.destinatarios

import androidx.compose.material3.SnackbarHostState
import com.example.data.repository.AppRepositories

suspend fun handleDestinatarioFormEvent(
    event: DestinatarioFormEvent,
    snackbarHostState: SnackbarHostState,
    onNavigateBack: () -> Unit
) {
    when (event) {
        is DestinatarioFormEvent.SavedSuccess -> {
            // Notificar al repositorio
            AppRepositories.destinatariosRepository.notifyDestinatariosChanged()
            onNavigateBack()
        }
        is DestinatarioFormEvent.ShowSnackbar -> {
            snackbarHostState.showSnackbar(event.message)
        }
        is DestinatarioFormEvent.DestinatarioNotFound -> {
            snackbarHostState.showSnackbar("El destinatario no existe o ya fue eliminado.")
            // Navigation happens only after the snackbar is dismissed, because showSnackbar
            // suspends until then.
            onNavigateBack()
        }
    }
}
