/*
 * Holds the state and one-off events of the recipients list screen and drives them from the
 * repository. It loads the list at creation and reloads it on each repository change notice, and a
 * counter keeps only the newest load's answer. Marking a principal is optimistic and rolled back
 * on failure. Deleting waits for the server and then removes the entry, or shows a dialog when the
 * recipient has orders.
 */
package com.example.ui.screens.destinatarios

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.repository.AppRepositories
import com.example.data.repository.DestinatarioException
import com.example.data.repository.DestinatariosRepository
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The repository defaults to the shared AppRepositories instance, and another one can be passed in
 * its place.
 */
class DestinatariosListViewModel(
    private val repository: DestinatariosRepository = AppRepositories.destinatariosRepository
) : ViewModel() {

    /**
     * Starts in the loading state, so the screen shows a spinner until the first load answers.
     */
    private val _uiState = MutableStateFlow(DestinatariosListUiState(isLoading = true))
    val uiState: StateFlow<DestinatariosListUiState> = _uiState.asStateFlow()

    /**
     * It has no replay or buffer, so emit waits for the collectors present, and an event emitted
     * with no collector is lost.
     */
    private val _events = MutableSharedFlow<DestinatariosListEvent>()
    val events: SharedFlow<DestinatariosListEvent> = _events.asSharedFlow()

    init {
        loadDestinatarios()
        // Recarga la lista cada vez que el repositorio notifica cambios
        viewModelScope.launch {
            // Each notice starts a full reload, and the load counter keeps a later answer from
            // being replaced by an earlier one.
            repository.destinatariosUpdated.collect {
                loadDestinatarios()
            }
        }
    }

    /** Counts the loads started, so that only the newest one's answer is shown. */
    private var loadsStarted = 0

    fun loadDestinatarios() {
        // Each call takes the next number before launching, so the number orders calls by start
        // and not by finish.
        val load = ++loadsStarted
        viewModelScope.launch {
            // The old list stays visible while loading; only the error and empty flags are
            // cleared.
            _uiState.update { it.copy(isLoading = true, errorMessage = null, noDestinatarios = false) }
            
            val result = repository.getDestinatarios()
            // If loads 1 and 2 are both running and load 1 answers after load 2 started, then
            // loadsStarted is 2 and load 1's result is dropped.
            if (load != loadsStarted) return@launch
            // The list and count are replaced wholesale, and the empty flag is set when the
            // warning contains the marker in any letter case.
            result.onSuccess { response ->
                val isWarning = response.warning?.contains("no_destinatarios", ignoreCase = true) == true
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        destinatarios = response.destinatarios,
                        count = response.count,
                        warning = response.warning,
                        errorMessage = null,
                        noDestinatarios = isWarning
                    )
                }
            }.onFailure { error ->
                val isEmpty = (error as? DestinatarioException)?.isNoDestinatarios ?: false
                // The previous list and count are kept on failure. The empty flag is false for any
                // error that is not a DestinatarioException.
                _uiState.update { 
                    it.copy(
                        isLoading = false,
                        errorMessage = error.message ?: "Error al cargar destinatarios.",
                        noDestinatarios = isEmpty
                    )
                }
            }
        }
    }

    fun setPrincipal(destinatarioId: Long) {
        viewModelScope.launch {
            // Optimistic update
            val previousList = _uiState.value.destinatarios
            // With ids 1, 2 and 3 and id 2 principal, setPrincipal(3) leaves only id 3 marked.
            val updatedList = previousList.map { dest ->
                dest.copy(esPrincipal = dest.id == destinatarioId)
            }
            
            _uiState.update { it.copy(isOperating = true, destinatarios = updatedList) }
            
            val result = repository.setPrincipal(destinatarioId)
            
            // The busy flag is cleared before the result is handled, on success and on failure
            // alike.
            _uiState.update { it.copy(isOperating = false) }
            
            result.onSuccess { response ->
                // Replace the entry with the server's version and unmark the rest
                _uiState.update { state ->
                    val verifiedList = state.destinatarios.map { dest ->
                        if (dest.id == response.destinatario.id) {
                            // The server's copy of the entry replaces the local one, including all
                            // of its fields.
                            response.destinatario
                        } else {
                            dest.copy(esPrincipal = false)
                        }
                    }
                    state.copy(destinatarios = verifiedList)
                }
                _events.emit(
                    DestinatariosListEvent.ShowSnackbar(
                        response.message.ifBlank { "Destinatario principal actualizado" }
                    )
                )
            }.onFailure { error ->
                // Rollback
                _uiState.update { it.copy(destinatarios = previousList) }
                // The message falls back to fixed text when the error has none.
                _events.emit(
                    DestinatariosListEvent.ShowSnackbar(
                        error.message ?: "No se pudo marcar como principal. Intenta de nuevo."
                    )
                )
            }
        }
    }

    fun deleteDestinatario(destinatarioId: Long) {
        viewModelScope.launch {
            // No optimistic change here; the entry stays listed until the server answers.
            _uiState.update { it.copy(isOperating = true) }
            
            val result = repository.deleteDestinatario(destinatarioId)
            
            _uiState.update { it.copy(isOperating = false) }
            
            // The count is clamped at zero, so 5 becomes 4 while 0 stays 0.
            result.onSuccess { response ->
                _uiState.update { state ->
                    state.copy(
                        destinatarios = state.destinatarios.filter { it.id != destinatarioId },
                        count = maxOf(0, state.count - 1)
                    )
                }
                _events.emit(
                    DestinatariosListEvent.ShowSnackbar(
                        response.message.ifBlank { "Destinatario eliminado correctamente" }
                    )
                )
            }.onFailure { error ->
                if (error is DestinatarioException) {
                    if (error.isHasOrders) {
                        // A recipient with orders is kept and reported in a dialog instead of a
                        // snackbar.
                        _events.emit(DestinatariosListEvent.ShowHasOrdersDialog(error.message))
                    } else if (error.isNotFound) {
                        // Not found on the server: drop it from the local list too
                        _uiState.update { state ->
                            state.copy(
                                destinatarios = state.destinatarios.filter { it.id != destinatarioId },
                                count = maxOf(0, state.count - 1)
                            )
                        }
                         // The server's not-found message is still shown after the local removal.
                         _events.emit(
                            DestinatariosListEvent.ShowSnackbar(error.message)
                        )
                    } else {
                        _events.emit(DestinatariosListEvent.ShowSnackbar(error.message))
                    }
                } else {
                    // Errors of other types fall back to fixed text when they carry no message.
                    _events.emit(DestinatariosListEvent.ShowSnackbar(error.message ?: "Error al eliminar destinatario"))
                }
            }
        }
    }
}
