/*
 * Immutable state of the recipients list screen, with defaults for an idle, empty screen.
 */
package com.example.ui.screens.destinatarios

import com.example.data.dto.DestinatarioDto

data class DestinatariosListUiState(
    val isLoading: Boolean = false,
    val isOperating: Boolean = false,
    val destinatarios: List<DestinatarioDto> = emptyList(),
    val count: Int = 0,
    val warning: String? = null,
    val errorMessage: String? = null,
    val isSystemUnavailable: Boolean = false,
    val noDestinatarios: Boolean = false
) {
    /**
     * Either count or the loaded list reaching 20 sets this; for example, count 0 with 20 items
     * still counts as reached.
     */
    val isLimitReached: Boolean
        get() = count >= 20 || destinatarios.size >= 20
}
