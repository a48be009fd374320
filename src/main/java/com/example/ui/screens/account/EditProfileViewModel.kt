/*
 * Validates an edited profile on the client, then saves it through the account repository on the
 * view model's coroutine scope. submit trims each field, turns blank optional fields into null and
 * runs validate. Any errors are joined into one Error state, and no request is made. A successful
 * save pushes the returned user to the session manager, resets state to Idle and sends a one-shot
 * Success event. A failure becomes an Error carrying the exception message or a fallback text.
 */
package com.example.ui.screens.account

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.api.NetworkClient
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
 * ViewModel del formulario editar datos del perfil.
 *
 * Valida los datos en cliente antes de llamar al repositorio y, si el guardado
 * tiene éxito, actualiza la sesión con el usuario devuelto.
 */
class EditProfileViewModel(
    private val repo: AccountRepository = AppRepositories.accountRepository
) : ViewModel() {

    /**
     * Within this class, submit sets only Idle, Loading or Error here; success is reported through
     * events so the screen reacts to it once.
     */
    private val _state = MutableStateFlow<EditProfileState>(EditProfileState.Idle)
    val state: StateFlow<EditProfileState> = _state.asStateFlow()

    /**
     * The buffer lets send finish without an active collector, up to its capacity; receiveAsFlow
     * hands each event to a single collector.
     */
    private val _events = Channel<EditProfileEvent>(Channel.BUFFERED)
    val events: Flow<EditProfileEvent> = _events.receiveAsFlow()

    fun submit(
        firstName: String,
        lastName: String,
        phone: String,
        postcode: String,
        address: String? = null,
        city: String? = null,
        state: String? = null
    ) {
        val fn   = firstName.trim()
        val ln   = lastName.trim()
        val ph   = phone.trim()
        val pc   = postcode.trim()
        // A null or whitespace-only optional field becomes null, so "  " is sent as null rather
        // than as an empty string.
        val addr = address?.trim()?.takeIf { it.isNotBlank() }
        val cty  = city?.trim()?.takeIf { it.isNotBlank() }
        val st   = state?.trim()?.takeIf { it.isNotBlank() }

        val errors = validate(fn, ln, ph, pc, addr, cty, st)
        if (errors.isNotEmpty()) {
            // Messages are joined with ". ", e.g. a 101-character first name plus a 6-digit
            // postcode give "El nombre es demasiado largo. El código postal debe tener 5 dígitos".
            _state.value = EditProfileState.Error(errors.joinToString(". "))
            return
        }

        viewModelScope.launch {
            _state.value = EditProfileState.Loading
            repo.updateProfile(fn, ln, ph, pc, addr, cty, st)
                .onSuccess { user ->
                    // Refrescar la sesión con el usuario actualizado.
                    NetworkClient.sessionManager.updateUser(user)
                    _state.value = EditProfileState.Idle
                    _events.send(EditProfileEvent.Success(user))
                }
                .onFailure { error ->
                    _state.value = EditProfileState.Error(
                        error.message ?: "Error al guardar el perfil"
                    )
                }
        }
    }

    private fun validate(
        firstName: String,
        lastName: String,
        phone: String,
        postcode: String,
        address: String? = null,
        city: String? = null,
        state: String? = null
    ): List<String> {
        val errors = mutableListOf<String>()
        if (firstName.length > 100) errors += "El nombre es demasiado largo"
        if (lastName.length > 100)  errors += "Los apellidos son demasiado largos"
        // Blank phone and postcode skip their format checks, so empty values pass; "+34 600 000
        // 000" (15 allowed characters) matches the 7–20 rule.
        if (phone.isNotBlank() && !phone.matches(Regex("^[0-9+\\-\\s()]{7,20}$"))) {
            errors += "El teléfono no tiene un formato válido"
        }
        if (postcode.isNotBlank() && !postcode.matches(Regex("^[0-9]{5}$"))) {
            errors += "El código postal debe tener 5 dígitos"
        }
        if (address != null && address.length > 200) errors += "La dirección no debe superar 200 caracteres"
        if (city    != null && city.length    > 100) errors += "La ciudad no debe superar 100 caracteres"
        if (state   != null && state.length   > 100) errors += "El estado/provincia no debe superar 100 caracteres"
        return errors
    }
}
