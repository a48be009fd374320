/*
 * Two screens for saved recipients: a list with add, edit, make-primary and delete actions, and a
 * form that creates or edits one recipient. The list asks its caller to refresh through
 * refreshRequest when it enters composition, turns view-model events into a has-orders dialog or
 * an error snackbar, and confirms a deletion in a dialog before calling the view model. The form
 * reads every field value and error from DestinatarioFormViewModel's state and sends each edit
 * back through the matching handler, so it keeps no field values of its own.
 */
package com.example.ui.screens.destinatarios

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.data.dto.DestinatarioDto
import com.example.ui.screens.ErrorBox
import com.example.ui.screens.showErrorSnackbar
import com.example.ui.screens.LoadingBox

@Composable
fun DestinatariosScreen(
    snackbarHostState: SnackbarHostState,
    onAdd: () -> Unit,
    onEdit: (Long) -> Unit,
    refreshRequest: suspend (DestinatariosListViewModel) -> Unit,
    viewModel: DestinatariosListViewModel = viewModel()
) {
    val state by viewModel.uiState.collectAsState()
    // A non-null value shows the cannot-delete dialog; both of its close paths reset it to null.
    var hasOrdersMessage by remember { mutableStateOf<String?>(null) }
    // The recipient awaiting delete confirmation; a non-null value shows the dialog, and each of
    // its buttons clears it.
    var toDelete by remember { mutableStateOf<DestinatarioDto?>(null) }

    // Keyed on Unit, so it runs once when the screen enters composition and hands the view model
    // to the caller's refresh logic.
    LaunchedEffect(Unit) { refreshRequest(viewModel) }
    LaunchedEffect(viewModel) {
        // A has-orders event opens a dialog with its message, while ShowSnackbar uses the error
        // snackbar.
        viewModel.events.collect { event ->
            when (event) {
                is DestinatariosListEvent.ShowHasOrdersDialog -> hasOrdersMessage = event.message
                is DestinatariosListEvent.ShowSnackbar -> showErrorSnackbar(snackbarHostState, event.message)
            }
        }
    }
    Column(Modifier.fillMaxSize().testTag("destinatarios_screen")) {
        Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            // The 20 is fixed text here; the count and isLimitReached come from the view model.
            Text("${state.count} de 20 destinatarios", modifier = Modifier.weight(1f))
            // Adding is disabled at the limit, and the error line below explains why.
            Button(onClick = onAdd, enabled = !state.isLimitReached, modifier = Modifier.testTag("destinatario_add")) { Text("Añadir") }
        }
        if (state.isLimitReached) {
            Text("Has alcanzado el límite de 20 destinatarios.", color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(horizontal = 16.dp))
        }
        // The warning is hidden whenever noDestinatarios is set, even if a warning exists.
        state.warning?.takeIf { !state.noDestinatarios }?.let { Text(it, modifier = Modifier.padding(horizontal = 16.dp)) }
        when {
            // The spinner and the error replace the content only when the list is empty. An empty
            // list with neither of them shows the empty-list text.
            state.isLoading && state.destinatarios.isEmpty() -> LoadingBox()
            // Retry calls loadDestinatarios directly rather than going through refreshRequest.
            state.errorMessage != null && state.destinatarios.isEmpty() -> ErrorBox(state.errorMessage!!) { viewModel.loadDestinatarios() }
            state.destinatarios.isEmpty() -> Text("Aún no tienes destinatarios", modifier = Modifier.padding(16.dp))
            else -> Column(Modifier.verticalScroll(rememberScrollState())) {
                // The rows are composed in a scrolling Column with a plain forEach, so every row
                // is built at once.
                state.destinatarios.forEach { dest ->
                    Column(Modifier.fillMaxWidth().padding(16.dp).testTag("destinatario_${dest.id}")) {
                        // A blank full name falls back to nombre and apellidos joined by a space;
                        // for example, nombre A and apellidos B give "A B".
                        Text(dest.nombreCompleto.ifBlank { "${dest.nombre} ${dest.apellidos}" }, style = MaterialTheme.typography.titleMedium)
                        // A blank displayText falls back to the raw direccion.
                        Text(dest.displayText.ifBlank { dest.direccion }, style = MaterialTheme.typography.bodySmall)
                        if (dest.esPrincipal) Text("Principal", color = MaterialTheme.colorScheme.primary)
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            // The current primary recipient gets no make-primary button.
                            if (!dest.esPrincipal) {
                                TextButton(onClick = { viewModel.setPrincipal(dest.id) }, enabled = !state.isOperating) { Text("Hacer principal") }
                            }
                            // Editing stays enabled during an operation, unlike make-primary and
                            // delete.
                            TextButton(onClick = { onEdit(dest.id) }) { Text("Editar") }
                            TextButton(onClick = { toDelete = dest }, enabled = !state.isOperating) { Text("Eliminar") }
                        }
                    }
                    HorizontalDivider()
                }
            }
        }
    }
    // toDelete is cleared before deleteDestinatario is called, so the dialog closes at once
    // whatever the deletion's outcome.
    toDelete?.let { dest ->
        AlertDialog(
            onDismissRequest = { toDelete = null },
            title = { Text("Eliminar destinatario") },
            text = { Text("¿Eliminar a ${dest.nombre} ${dest.apellidos}?") },
            confirmButton = { TextButton(onClick = { toDelete = null; viewModel.deleteDestinatario(dest.id) }) { Text("Eliminar") } },
            dismissButton = { TextButton(onClick = { toDelete = null }) { Text("Cancelar") } }
        )
    }
    hasOrdersMessage?.let { message ->
        AlertDialog(
            onDismissRequest = { hasOrdersMessage = null },
            title = { Text("No se puede eliminar") },
            text = { Text(message) },
            confirmButton = { TextButton(onClick = { hasOrdersMessage = null }) { Text("Entendido") } }
        )
    }
}

@Composable
fun DestinatarioFormScreen(
    destinatarioId: Long?,
    snackbarHostState: SnackbarHostState,
    onNavigateBack: () -> Unit,
    viewModel: DestinatarioFormViewModel = viewModel()
) {
    val state by viewModel.uiState.collectAsState()

    // initialize gets the id, null included, on entry and again whenever the id changes.
    LaunchedEffect(destinatarioId) { viewModel.initialize(destinatarioId) }
    LaunchedEffect(viewModel) {
        // Each event goes to handleDestinatarioFormEvent together with the snackbar host and the
        // back navigation.
        viewModel.events.collect { handleDestinatarioFormEvent(it, snackbarHostState, onNavigateBack) }
    }
    // While the detail loads, the early return shows only the spinner and skips both the form and
    // the limit dialog.
    if (state.isLoadingDetail) {
        LoadingBox()
        return
    }
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp).testTag("destinatario_form"),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        FormText(state.nombre, viewModel::onNombreChange, "Nombre", state.nombreError, "dest_nombre")
        FormText(state.apellidos, viewModel::onApellidosChange, "Apellidos", state.apellidosError, "dest_apellidos")
        FormText(state.direccion, viewModel::onDireccionChange, "Dirección", state.direccionError, "dest_direccion")
        FormText(state.telefono, viewModel::onTelefonoChange, "Teléfono", state.telefonoError, "dest_telefono")
        // Picker reports an index into a names list built from state.provincias in the same order,
        // and that index selects the matching province.
        Picker(
            label = "Provincia", selected = state.provinciaNombre, error = state.provinciaError, tag = "dest_provincia",
            options = state.provincias.map { it.nombre }
        ) { index -> viewModel.onProvinciaSelected(state.provincias[index]) }
        // When no municipios are loaded yet, the option list is empty and Picker disables its
        // button.
        Picker(
            label = "Municipio", selected = state.municipioNombre, error = state.municipioError, tag = "dest_municipio",
            options = state.municipios.map { it.nombre }
        ) { index -> viewModel.onMunicipioSelected(state.municipios[index]) }
        // The postcode line appears only once the view model has filled it in.
        if (state.codigoPostal.isNotBlank()) Text("Código postal: ${state.codigoPostal}", modifier = Modifier.testTag("dest_postcode"))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Destinatario principal", modifier = Modifier.weight(1f))
            Switch(checked = state.esPrincipal, onCheckedChange = viewModel::onEsPrincipalChange)
        }
        TextButton(onClick = viewModel::toggleShowCoordinates) {
            Text(if (state.showCoordinates) "Ocultar coordenadas" else "Añadir coordenadas (opcional)")
        }
        // Coordinates are shown only on request; only the longitude field carries
        // coordenadasError, and the latitude field never shows an error.
        if (state.showCoordinates) {
            FormText(state.latitudStr, viewModel::onLatitudChange, "Latitud", null, "dest_lat")
            FormText(state.longitudStr, viewModel::onLongitudChange, "Longitud", state.coordenadasError, "dest_lng")
        }
        state.generalErrorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        // Saving is disabled while isSaving is true, and the label follows isEditing.
        Button(onClick = viewModel::save, enabled = !state.isSaving, modifier = Modifier.fillMaxWidth().testTag("dest_save")) {
            Text(if (state.isEditing) "Guardar cambios" else "Guardar destinatario")
        }
    }
    // Both close paths call dismissLimitReachedDialog, so the flag is cleared in the view model
    // rather than here.
    if (state.showLimitReachedDialog) {
        AlertDialog(
            onDismissRequest = viewModel::dismissLimitReachedDialog,
            title = { Text("Límite alcanzado") },
            text = { Text("Has alcanzado el límite máximo de 20 destinatarios.") },
            confirmButton = { TextButton(onClick = viewModel::dismissLimitReachedDialog) { Text("Entendido") } }
        )
    }
}

@Composable
private fun FormText(value: String, onChange: (String) -> Unit, label: String, error: String?, tag: String) {
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        label = { Text(label) },
        isError = error != null,
        supportingText = error?.let { { Text(it) } },
        singleLine = true,
        modifier = Modifier.fillMaxWidth().testTag(tag)
    )
}

/**
 * A button that opens a dropdown and returns the chosen option's index. Only expanded is held
 * locally, and it closes on a pick or a dismiss. The button is disabled when there are no options.
 */
@Composable
private fun Picker(label: String, selected: String, error: String?, tag: String, options: List<String>, onSelect: (Int) -> Unit) {
    var expanded by remember { mutableStateOf(false) }
    Box {
        OutlinedButton(onClick = { expanded = true }, enabled = options.isNotEmpty(), modifier = Modifier.fillMaxWidth().testTag(tag)) {
            // With nothing selected, the placeholder is lowercased and then capitalised, so label
            // Provincia gives "Elige provincia".
            Text(selected.ifBlank { "Elige $label".lowercase().replaceFirstChar { it.uppercase() } })
        }
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            options.forEachIndexed { index, option ->
                DropdownMenuItem(text = { Text(option) }, onClick = { expanded = false; onSelect(index) })
            }
        }
    }
    // The error is drawn below the button, because an OutlinedButton has no supporting text.
    error?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
}

