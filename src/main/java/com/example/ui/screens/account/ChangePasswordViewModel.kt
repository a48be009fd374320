/*
 * Checks the three password fields locally, then asks the account repository to change the
 * password. Failed checks set an Error state without any call. Otherwise the request runs in
 * viewModelScope through Loading. It ends in Idle plus a one-shot Success event with the backend
 * response, or in Error with the failure's message.
 */
package com.example.ui.screens.account

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.repository.AccountRepository
import com.example.data.repository.AppRepositories
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

class ChangePasswordViewModel(
    private val repo: AccountRepository = AppRepositories.accountRepository,
) : ViewModel() {

    private val _state = MutableStateFlow<ChangePasswordState>(ChangePasswordState.Idle)
    val state: StateFlow<ChangePasswordState> = _state.asStateFlow()

    private val _events = Channel<ChangePasswordEvent>(Channel.BUFFERED)
    val events: Flow<ChangePasswordEvent> = _events.receiveAsFlow()

    fun submit(currentPassword: String, newPassword: String, confirmPassword: String) {
        // Every rule is checked, so messages pile up. With current "abc", new "abc" and confirm
        // "abd", the input fails the length, sameness and match rules, giving three messages
        // joined by ". ".
        val errors = buildList {
            if (currentPassword.isBlank()) add("Debes ingresar tu contrase\u00F1a actual")
            if (newPassword.length < 8) add("La nueva contrase\u00F1a debe tener al menos 8 caracteres")
            // The isNotBlank guard stops blank fields from also reporting a sameness error.
            if (newPassword.isNotBlank() && newPassword == currentPassword)
                add("La nueva contrase\u00F1a debe ser distinta a la actual")
            if (newPassword != confirmPassword) add("Las contrase\u00F1as no coinciden")
        }
        if (errors.isNotEmpty()) {
            _state.value = ChangePasswordState.Error(errors.joinToString(". "))
            return
        }

        viewModelScope.launch {
            _state.value = ChangePasswordState.Loading
            repo.changePassword(currentPassword, newPassword)
                .onSuccess { response ->
                    _state.value = ChangePasswordState.Idle
                    // State returns to Idle before the event is sent. send suspends only while the
                    // buffer is full.
                    _events.send(ChangePasswordEvent.Success(response))
                }
                .onFailure { e ->
                    _state.value = ChangePasswordState.Error(e.message ?: "Error al cambiar contrase\u00F1a")
                }
        }
    }
}
