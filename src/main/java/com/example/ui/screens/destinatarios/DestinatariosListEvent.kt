/*
 * Events the recipients list sends once: a has-orders dialog or a snackbar, each with its message.
 */
package com.example.ui.screens.destinatarios

sealed class DestinatariosListEvent {
    data class ShowHasOrdersDialog(val message: String) : DestinatariosListEvent()
    data class ShowSnackbar(val message: String) : DestinatariosListEvent()
}
