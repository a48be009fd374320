/*
 * Runs an on-demand check for order changes and new products, and exposes its progress to the UI
 * as a read-only state flow.
 */
package com.example.ui.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.repository.AppRepositories
import com.example.data.repository.NotificationRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class NotificationSettingsViewModel(
    private val repo: NotificationRepository = AppRepositories.notificationRepository
) : ViewModel() {

    private val _state = MutableStateFlow<CheckState>(CheckState.Idle)
    val state: StateFlow<CheckState> = _state.asStateFlow()

    fun checkNow() {
        // Each call starts an independent coroutine, so overlapping calls each set Loading and
        // write their own final state.
        viewModelScope.launch {
            _state.value = CheckState.Loading
            try {
                // The checks run one after the other, and if the first throws, the second is
                // skipped.
                val orderChanges = repo.checkOrderChanges()
                val newProducts = repo.checkNewProducts()
                // For example, 0 order changes and 2 new products gives Success(0, 2), and only a
                // sum of zero gives NoChanges.
                _state.value = if (orderChanges + newProducts == 0) CheckState.NoChanges
                               else CheckState.Success(orderChanges, newProducts)
            } catch (e: Exception) {
                // A null exception message falls back to the literal "Error".
                _state.value = CheckState.Error(e.message ?: "Error")
            }
        }
    }
}
