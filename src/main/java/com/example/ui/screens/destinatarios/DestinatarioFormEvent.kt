/*
 * Outcomes a destinatario form can emit: a save carrying its message and saved DTO, a snackbar
 * message, or a missing record.
 */
package com.example.ui.screens.destinatarios

import com.example.data.dto.DestinatarioDto

sealed class DestinatarioFormEvent {
    data class SavedSuccess(val message: String, val destinatario: DestinatarioDto) : DestinatarioFormEvent()
    data class ShowSnackbar(val message: String) : DestinatarioFormEvent()
    object DestinatarioNotFound : DestinatarioFormEvent()
}
