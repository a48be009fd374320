package com.example.ui.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.example.data.repository.AppRepositories
import com.example.data.repository.CustomContentRepository

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * ViewModel del contenido custom: [load] pide el contenido al repositorio
 * y publica el estado [CustomContentState]. [refresh] pasa
 * `forceRefresh = true`.
 */
class CustomContentViewModel(
    private val repo: CustomContentRepository = AppRepositories.customContentRepository
) : ViewModel() {

    private val _state = MutableStateFlow<CustomContentState>(CustomContentState.Loading)
    val state: StateFlow<CustomContentState> = _state.asStateFlow()

    init {
        // Content is requested as soon as the ViewModel is created, without forcing a refresh.
        load()
    }

    /**
     * Carga el contenido custom. `forceRefresh = true` fuerza que se vuelva a pedir.
     */
    fun load(forceRefresh: Boolean = false) {
        // Tied to viewModelScope, so it stops when the ViewModel is cleared; overlapping calls are
        // not cancelled, and the last to finish sets the state.
        viewModelScope.launch {
            // Reset on every call, including refresh, so existing content is replaced by Loading
            // meanwhile.
            _state.value = CustomContentState.Loading
            // Any failure maps to Error; the exception itself is dropped.
            repo.get(forceRefresh).fold(
                onSuccess = { fields -> _state.value = CustomContentState.Content(fields) },
                onFailure = { _state.value = CustomContentState.Error }
            )
        }
    }

    /** Recarga forzando `forceRefresh = true`. */
    fun refresh() = load(forceRefresh = true)
}
