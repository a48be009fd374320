/*
 * Validates a new login email and the current password, then asks the account repository to change
 * the email. Input errors become an Error state at once, with no repository call. Otherwise the
 * call runs in viewModelScope and passes through Loading. It ends either in Idle plus a one-shot
 * Success event carrying the updated user, or in Error with the failure's message.
 */
package com.example.ui.screens.account

import android.util.Patterns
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

/**
 * Cambiar el email de login. Tras el éxito se emite [ChangeEmailEvent.Success]
 * con el usuario actualizado.
 */
class ChangeEmailViewModel(
    private val repo: AccountRepository = AppRepositories.accountRepository,
) : ViewModel() {

    private val _state = MutableStateFlow<ChangeEmailState>(ChangeEmailState.Idle)
    val state: StateFlow<ChangeEmailState> = _state.asStateFlow()

    /**
     * The channel is buffered, so a Success sent while the screen is not collecting waits until it
     * is collected. receiveAsFlow hands each event to only one collector.
     */
    private val _events = Channel<ChangeEmailEvent>(Channel.BUFFERED)
    val events: Flow<ChangeEmailEvent> = _events.receiveAsFlow()

    fun submit(newEmail: String, password: String) {
        // The email is trimmed once, so the format check and the repository call both see the same
        // value.
        val cleanEmail = newEmail.trim()
        val errors = buildList {
            if (cleanEmail.isBlank() || !Patterns.EMAIL_ADDRESS.matcher(cleanEmail).matches())
                add("El email no tiene un formato v\u00E1lido")
            if (password.isBlank()) add("Debes ingresar tu contrase\u00F1a")
        }
        if (errors.isNotEmpty()) {
            _state.value = ChangeEmailState.Error(errors.joinToString(". "))
            return
        }

        viewModelScope.launch {
            _state.value = ChangeEmailState.Loading
            repo.changeEmail(cleanEmail, password)
                .onSuccess { user ->
                    _state.value = ChangeEmailState.Idle
                    _events.send(ChangeEmailEvent.Success(user))
                }
                .onFailure { e ->
                    _state.value = ChangeEmailState.Error(e.message ?: "Error al cambiar email")
                }
        }
    }
}
