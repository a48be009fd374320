package com.example.ui.navigation

import androidx.compose.runtime.State
import androidx.lifecycle.SavedStateHandle

import com.example.ui.screens.destinatarios.DestinatariosListViewModel

/**
 * Reloads the destinatarios list when a refresh is requested, then clears the flag.
 */
internal suspend fun refreshDestinatariosEffect(
    viewModel: DestinatariosListViewModel,
    savedStateHandle: SavedStateHandle,
    shouldRefresh: State<Boolean>
) {
    if (shouldRefresh.value) {
        viewModel.loadDestinatarios()
        // Cleared only after loadDestinatarios returns, so the request stays set if the load
        // throws.
        savedStateHandle.set("destinatario_updated", false)
    }
}
