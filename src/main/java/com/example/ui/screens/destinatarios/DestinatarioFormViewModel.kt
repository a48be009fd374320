/*
 * Drives a form for creating or editing one recipient, holding every field, list and flag in a
 * single immutable state object that the screen reads from uiState, while one-shot outcomes such
 * as snackbars, success and not-found go out on the events stream. The screen calls initialize
 * first; it loads provinces and, when editing, the stored recipient and its municipalities. Field
 * handlers then edit the state with live validation, and changing province clears the municipality
 * and reloads the list. save checks everything again from a snapshot of the state, then calls the
 * repository's create or update and maps failures to state flags or events.
 */
package com.example.ui.screens.destinatarios

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.dto.DestinatarioRequestDto
import com.example.data.dto.MunicipioDto
import com.example.data.dto.ProvinciaDto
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
 * The repository defaults to the shared instance from AppRepositories, so the screen can build
 * this with no arguments and a test can pass its own.
 */
class DestinatarioFormViewModel(
    private val repository: DestinatariosRepository = AppRepositories.destinatariosRepository
) : ViewModel() {

    /**
     * Every change goes through update with copy, so each state value stays unchanged once it has
     * been published.
     */
    private val _uiState = MutableStateFlow(DestinatarioFormUiState())
    val uiState: StateFlow<DestinatarioFormUiState> = _uiState.asStateFlow()

    /**
     * With no replay, an event emitted while nothing collects is not kept for a later collector.
     */
    private val _events = MutableSharedFlow<DestinatarioFormEvent>()
    val events: SharedFlow<DestinatarioFormEvent> = _events.asSharedFlow()

    /**
     * Set on the first initialize call, so later calls, for example after recomposition, do not
     * reload data or overwrite fields the user has typed.
     */
    private var initialized = false

    /**
     * Accepts 7 to 20 characters from digits, plus, hyphen, any whitespace and parentheses, and
     * nothing else: "+34 600-123" passes, "12345" is too short.
     */
    private val phoneRegex = Regex("^[0-9+\\-\\s()]{7,20}\$")

    fun initialize(destinatarioId: Long?) {
        if (initialized) return
        initialized = true

        // A null, zero or negative id means create mode; only a positive id loads an existing
        // recipient.
        val isEdit = destinatarioId != null && destinatarioId > 0
        _uiState.update {
            it.copy(
                isEditing = isEdit,
                destinatarioId = destinatarioId,
                isLoadingDetail = isEdit,
                isLoadingProvincias = true
            )
        }

        viewModelScope.launch {
            // 1. Obtener lista de provincias
            val provResult = repository.getProvincias()
            // A failed province request leaves an empty list rather than an error, so the form
            // stays usable but has nothing to pick.
            val provincias = provResult.getOrElse { emptyList() }
            _uiState.update { it.copy(provincias = provincias, isLoadingProvincias = false) }

            // 2. Si es edición, cargar datos del destinatario
            if (isEdit && destinatarioId != null) {
                // This runs after the provinces are in state, so the stored province id can be
                // shown against a filled list.
                val detailResult = repository.getDestinatario(destinatarioId)
                if (detailResult.isSuccess) {
                    val dest = detailResult.getOrThrow()
                    _uiState.update {
                        it.copy(
                            isLoadingDetail = false,
                            nombre = dest.nombre,
                            apellidos = dest.apellidos,
                            direccion = dest.direccion,
                            provinciaId = dest.provincia,
                            provinciaNombre = dest.provinciaNombre,
                            municipioId = dest.municipio,
                            municipioNombre = dest.municipioNombre,
                            codigoPostal = dest.codigoPostal,
                            telefono = dest.telefono,
                            esPrincipal = dest.esPrincipal,
                            latitudStr = dest.coordenadas?.latitud?.toString() ?: "",
                            longitudStr = dest.coordenadas?.longitud?.toString() ?: "",
                            showCoordinates = (dest.coordenadas != null && (dest.coordenadas.latitud != null || dest.coordenadas.longitud != null))
                        )
                    }
                    // Cargar municipios de la provincia elegida
                    if (dest.provincia.isNotBlank()) {
                        // The stored municipality id is passed as the one to preselect, so its
                        // name and postal code are taken from the loaded list when it is found
                        // there.
                        loadMunicipiosForProvincia(dest.provincia, dest.municipio)
                    }
                } else {
                    val error = detailResult.exceptionOrNull()
                    _uiState.update { it.copy(isLoadingDetail = false) }
                    // Only a not-found failure sends its own event; any other failure becomes a
                    // snackbar, using the exception message when there is one.
                    if (error is DestinatarioException && error.isNotFound) {
                        _events.emit(DestinatarioFormEvent.DestinatarioNotFound)
                    } else {
                        _events.emit(DestinatarioFormEvent.ShowSnackbar(error?.message ?: "Error al cargar destinatario"))
                    }
                }
            }
        }
    }

    fun onNombreChange(value: String) {
        // Input longer than 100 characters is dropped whole, so the field keeps its last accepted
        // value instead of being cut short.
        if (value.length <= 100) {
            _uiState.update { it.copy(nombre = value, nombreError = if (value.isBlank()) "El nombre es obligatorio" else null) }
        }
    }

    fun onApellidosChange(value: String) {
        if (value.length <= 100) {
            _uiState.update { it.copy(apellidos = value, apellidosError = if (value.isBlank()) "Los apellidos son obligatorios" else null) }
        }
    }

    fun onDireccionChange(value: String) {
        if (value.length <= 200) {
            _uiState.update { it.copy(direccion = value, direccionError = if (value.isBlank()) "La dirección es obligatoria" else null) }
        }
    }

    fun onTelefonoChange(value: String) {
        // Removes every character that is not a digit or one of "+- ()": "60a0-1" becomes "600-1".
        // Checking the length after filtering means pasted letters do not count toward the
        // 20-character limit.
        val filtered = value.filter { it.isDigit() || it in "+- ()" }
        if (filtered.length <= 20) {
            val error = when {
                filtered.isBlank() -> "El teléfono es obligatorio"
                // The regex is checked on the trimmed text, so a value like "600 " is judged by
                // its 3 digits and still fails as too short.
                !phoneRegex.matches(filtered.trim()) -> "Formato inválido (7 a 20 dígitos y signos + - ())"
                else -> null
            }
            _uiState.update { it.copy(telefono = filtered, telefonoError = error) }
        }
    }

    fun onProvinciaSelected(provincia: ProvinciaDto) {
        // Picking the province already selected does nothing, which keeps the chosen municipality
        // and postal code instead of clearing them.
        if (_uiState.value.provinciaId == provincia.id) return
        _uiState.update {
            it.copy(
                provinciaId = provincia.id,
                provinciaNombre = provincia.nombre,
                provinciaError = null,
                municipioId = "",
                municipioNombre = "",
                municipios = emptyList(),
                codigoPostal = "",
                municipioError = null
            )
        }
        // Passes no id to preselect, so after the list loads the municipality stays empty until
        // the user picks one.
        loadMunicipiosForProvincia(provincia.id, null)
    }

    private fun loadMunicipiosForProvincia(provinciaId: String, preselectedMunicipioId: String?) {
        viewModelScope.launch {
            // Each call starts its own coroutine, so quick province changes can leave several
            // requests running at the same time.
            _uiState.update { it.copy(isLoadingMunicipios = true) }
            val result = repository.getMunicipios(provinciaId)
            // An answer for a province no longer selected is dropped; the newer request fills the list.
            if (_uiState.value.provinciaId != provinciaId) return@launch
            if (result.isSuccess) {
                val list = result.getOrThrow()
                _uiState.update { state ->
                    val match = list.find { it.id == preselectedMunicipioId }
                    state.copy(
                        isLoadingMunicipios = false,
                        municipios = list,
                        municipioNombre = match?.nombre ?: state.municipioNombre,
                        codigoPostal = match?.codigoPostal ?: state.codigoPostal
                    )
                }
            } else {
                // On failure the list is left as it was, which is empty after a province change,
                // and no message is shown.
                _uiState.update { it.copy(isLoadingMunicipios = false) }
            }
        }
    }

    /**
     * A municipality without a postal code sets an empty string, replacing any code left over from
     * an earlier choice.
     */
    fun onMunicipioSelected(municipio: MunicipioDto) {
        _uiState.update {
            it.copy(
                municipioId = municipio.id,
                municipioNombre = municipio.nombre,
                municipioError = null,
                codigoPostal = municipio.codigoPostal ?: ""
            )
        }
    }

    fun onEsPrincipalChange(value: Boolean) {
        _uiState.update { it.copy(esPrincipal = value) }
    }

    fun toggleShowCoordinates() {
        _uiState.update { it.copy(showCoordinates = !it.showCoordinates) }
    }

    fun onLatitudChange(value: String) {
        // Only clears the coordinate error; the text is checked as a number later, in save.
        _uiState.update { it.copy(latitudStr = value, coordenadasError = null) }
    }

    fun onLongitudChange(value: String) {
        _uiState.update { it.copy(longitudStr = value, coordenadasError = null) }
    }

    fun dismissLimitReachedDialog() {
        _uiState.update { it.copy(showLimitReachedDialog = false) }
    }

    /**
     * Validation runs at once on the calling thread, and only the network call is launched, so
     * errors appear without waiting for a coroutine.
     */
    fun save() {
        // The values are read from one snapshot; edits made while the save is in progress do not
        // change the request or the choice between create and update.
        val state = _uiState.value
        val nombre = state.nombre.trim()
        val apellidos = state.apellidos.trim()
        val direccion = state.direccion.trim()
        val telefono = state.telefono.trim()
        val provinciaId = state.provinciaId
        val municipioId = state.municipioId

        // Validar campos obligatorios
        var hasError = false
        // Every error is gathered first and written in one update, so fields that are now valid
        // have their old error set back to null.
        var nombreErr: String? = null
        var apellidosErr: String? = null
        var direccionErr: String? = null
        var provinciaErr: String? = null
        var municipioErr: String? = null
        var telefonoErr: String? = null
        var coordenadasErr: String? = null

        if (nombre.isBlank()) {
            nombreErr = "El nombre es obligatorio"
            hasError = true
        }
        if (apellidos.isBlank()) {
            apellidosErr = "Los apellidos son obligatorios"
            hasError = true
        }
        if (direccion.isBlank()) {
            direccionErr = "La dirección de entrega es obligatoria"
            hasError = true
        }
        if (provinciaId.isBlank()) {
            provinciaErr = "Selecciona una provincia"
            hasError = true
        }
        if (municipioId.isBlank()) {
            municipioErr = "Selecciona un municipio"
            hasError = true
        }
        if (telefono.isBlank()) {
            telefonoErr = "El teléfono es obligatorio"
            hasError = true
        } else if (!phoneRegex.matches(telefono)) {
            telefonoErr = "Formato de teléfono inválido (7 a 20 caracteres)"
            hasError = true
        }

        // Validar coordenadas (opcionales, pero deben ser numéricas si se rellenan)
        val parsedLat = state.latitudStr.trim().toDoubleOrNull()
        // Blank coordinate fields parse to null and are sent as null, which makes coordinates
        // optional.
        val parsedLng = state.longitudStr.trim().toDoubleOrNull()
        // "abc" fails to parse and gets the format message; "91" parses to 91.0 and gets the range
        // message. The bounds themselves, -90 and 90, are accepted.
        if (state.latitudStr.isNotBlank() && parsedLat == null) {
            coordenadasErr = "La latitud debe ser un número válido entre -90 y 90"
            hasError = true
        } else if (parsedLat != null && (parsedLat < -90.0 || parsedLat > 90.0)) {
            coordenadasErr = "La latitud debe estar entre -90 y 90"
            hasError = true
        }
        // There is only one coordinate error slot, so if both coordinates are wrong the longitude
        // message replaces the latitude one.
        if (state.longitudStr.isNotBlank() && parsedLng == null) {
            coordenadasErr = "La longitud debe ser un número válido entre -180 y 180"
            hasError = true
        } else if (parsedLng != null && (parsedLng < -180.0 || parsedLng > 180.0)) {
            coordenadasErr = "La longitud debe estar entre -180 y 180"
            hasError = true
        }

        if (hasError) {
            _uiState.update {
                it.copy(
                    nombreError = nombreErr,
                    apellidosError = apellidosErr,
                    direccionError = direccionErr,
                    provinciaError = provinciaErr,
                    municipioError = municipioErr,
                    telefonoError = telefonoErr,
                    coordenadasError = coordenadasErr
                )
            }
            return
        }

        // Text fields are sent trimmed, while the state keeps what the user typed.
        val requestDto = DestinatarioRequestDto(
            nombre = nombre,
            apellidos = apellidos,
            direccion = direccion,
            provincia = provinciaId,
            municipio = municipioId,
            telefono = telefono,
            esPrincipal = state.esPrincipal,
            latitud = parsedLat,
            longitud = parsedLng
        )

        viewModelScope.launch {
            _uiState.update { it.copy(isSaving = true, generalErrorMessage = null) }
            
            // Update is chosen only when the snapshot is in edit mode and holds an id; otherwise a
            // new recipient is created.
            val result = if (state.isEditing && state.destinatarioId != null) {
                repository.updateDestinatario(state.destinatarioId, requestDto)
            } else {
                repository.createDestinatario(requestDto)
            }

            // The saving flag is cleared before the result is read, so the screen's saving state
            // ends on every outcome.
            _uiState.update { it.copy(isSaving = false) }

            if (result.isSuccess) {
                val responseDto = result.getOrThrow()
                // A blank server message is replaced by a local success text that depends on
                // create or edit mode.
                val message = responseDto.message.ifBlank {
                    if (state.isEditing) "Destinatario actualizado correctamente" else "Destinatario creado correctamente"
                }
                _events.emit(DestinatarioFormEvent.SavedSuccess(message, responseDto.destinatario))
            } else {
                val error = result.exceptionOrNull()
                if (error is DestinatarioException) {
                    when {
                        // Reaching the limit only opens a dialog, which dismissLimitReachedDialog
                        // closes; no snackbar or general error is shown for it.
                        error.isLimitReached -> {
                            _uiState.update { it.copy(showLimitReachedDialog = true) }
                        }
                        error.isNotFound -> {
                            _events.emit(DestinatarioFormEvent.DestinatarioNotFound)
                        }
                        // Server validation errors are handled the same way as other repository
                        // errors: they go both into the general error message and into a snackbar.
                        error.isValidationError -> {
                            // Mostrar el error de validación del servidor
                            _uiState.update { it.copy(generalErrorMessage = error.message) }
                            _events.emit(DestinatarioFormEvent.ShowSnackbar(error.message))
                        }
                        else -> {
                            _uiState.update { it.copy(generalErrorMessage = error.message) }
                            _events.emit(DestinatarioFormEvent.ShowSnackbar(error.message))
                        }
                    }
                } else {
                    // Failures that are not a DestinatarioException fall back to a fixed text when
                    // they carry no message.
                    val msg = error?.message ?: "Error al guardar destinatario"
                    _uiState.update { it.copy(generalErrorMessage = msg) }
                    _events.emit(DestinatarioFormEvent.ShowSnackbar(msg))
                }
            }
        }
    }
}
