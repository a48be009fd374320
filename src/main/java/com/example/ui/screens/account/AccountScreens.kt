/*
 * Three account forms (profile edit, email change and password change), each backed by its own
 * view model with an Idle, Loading or Error state plus a separate flow of success events. Field
 * values live in remembered MutableStates passed to FormField and are read only when the submit
 * button is pressed. The button is disabled and a spinner is shown while the state is Loading.
 * Success is handled by collecting events in a LaunchedEffect keyed on the view model: a snackbar
 * and then onDone for profile and email, and a dialog and then onReLogin for the password.
 */
package com.example.ui.screens.account

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.data.api.NetworkClient

/**
 * Binds a text field directly to the caller's MutableState, so the caller owns the value; secret
 * masks the text with the password transformation.
 */
@Composable
private fun FormField(value: MutableState<String>, label: String, tag: String, secret: Boolean = false) {
    OutlinedTextField(
        value = value.value,
        onValueChange = { value.value = it },
        label = { Text(label) },
        singleLine = true,
        visualTransformation = if (secret) PasswordVisualTransformation() else VisualTransformation.None,
        modifier = Modifier.fillMaxWidth().testTag(tag)
    )
}

/** The form's state under its fields: the error text or a spinner. */
@Composable
private fun FormStatus(error: String?, loading: Boolean) {
    // The error text and the spinner are independent, but each caller passes an error only in
    // Error and loading only in Loading, so at most one of them shows.
    error?.let { Text(it, color = MaterialTheme.colorScheme.error, modifier = Modifier.testTag("form_error")) }
    if (loading) CircularProgressIndicator()
}

@Composable
fun EditProfileScreen(
    snackbarHostState: SnackbarHostState,
    onDone: () -> Unit,
    viewModel: EditProfileViewModel = viewModel()
) {
    val state by viewModel.state.collectAsState()
    // The session user is collected here and read once into the remembers below, so later changes
    // of the user do not reset fields already being edited.
    val user = NetworkClient.sessionManager.currentUser.collectAsState().value
    // A missing user or missing field starts as an empty string.
    val firstName = remember { mutableStateOf(user?.firstName.orEmpty()) }
    val lastName = remember { mutableStateOf(user?.lastName.orEmpty()) }
    val phone = remember { mutableStateOf(user?.phone.orEmpty()) }
    val postcode = remember { mutableStateOf(user?.postcode.orEmpty()) }
    val address = remember { mutableStateOf(user?.address.orEmpty()) }
    val city = remember { mutableStateOf(user?.city.orEmpty()) }
    // Holds the user's state field under another name so it does not clash with the screen's
    // state.
    val region = remember { mutableStateOf(user?.state.orEmpty()) }

    LaunchedEffect(viewModel) {
        // onDone runs only after the snackbar closes, because showSnackbar suspends.
        viewModel.events.collect { event ->
            when (event) {
                is EditProfileEvent.Success -> { snackbarHostState.showSnackbar("Perfil actualizado"); onDone() }
            }
        }
    }
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp).testTag("edit_profile_screen"),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        FormField(firstName, "Nombre", "edit_first_name")
        FormField(lastName, "Apellidos", "edit_last_name")
        FormField(phone, "Teléfono", "edit_phone")
        FormField(postcode, "Código postal", "edit_postcode")
        FormField(address, "Dirección", "edit_address")
        FormField(city, "Ciudad", "edit_city")
        FormField(region, "Estado/Provincia", "edit_state")
        // The message is taken only from an Error state, and loading compares the state with the
        // Loading object.
        FormStatus((state as? EditProfileState.Error)?.message, state == EditProfileState.Loading)
        // All seven values are sent exactly as typed, without trimming.
        Button(
            onClick = { viewModel.submit(firstName.value, lastName.value, phone.value, postcode.value, address.value, city.value, region.value) },
            enabled = state != EditProfileState.Loading,
            modifier = Modifier.fillMaxWidth().testTag("edit_save")
        ) { Text("Guardar") }
    }
}

@Composable
fun ChangeEmailScreen(
    snackbarHostState: SnackbarHostState,
    onDone: () -> Unit,
    viewModel: ChangeEmailViewModel = viewModel()
) {
    val state by viewModel.state.collectAsState()
    // Both fields start empty and are not taken from the session.
    val email = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }

    LaunchedEffect(viewModel) {
        // The snackbar shows the email of the user carried by the event, not the session's email.
        viewModel.events.collect { event ->
            when (event) {
                is ChangeEmailEvent.Success -> { snackbarHostState.showSnackbar("Email actualizado: ${event.user.email}"); onDone() }
            }
        }
    }
    Column(Modifier.fillMaxSize().padding(24.dp).testTag("change_email_screen"), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Reads the current email from the session user; it shows empty when there is no user.
        Text("Email actual: ${NetworkClient.sessionManager.currentUser.collectAsState().value?.email.orEmpty()}")
        FormField(email, "Nuevo email", "change_email_new")
        FormField(password, "Contraseña", "change_email_password", secret = true)
        FormStatus((state as? ChangeEmailState.Error)?.message, state == ChangeEmailState.Loading)
        Button(
            onClick = { viewModel.submit(email.value, password.value) },
            enabled = state != ChangeEmailState.Loading,
            modifier = Modifier.fillMaxWidth().testTag("change_email_save")
        ) { Text("Cambiar email") }
    }
}

@Composable
fun ChangePasswordScreen(
    onReLogin: () -> Unit,
    viewModel: ChangePasswordViewModel = viewModel()
) {
    val state by viewModel.state.collectAsState()
    val current = remember { mutableStateOf("") }
    val new = remember { mutableStateOf("") }
    val confirm = remember { mutableStateOf("") }
    // The dialog's text and visibility are held here and set by ChangePasswordSuccessHandler. That
    // handler instance is remembered, so the effect always calls the same one.
    val successDialogMessage = remember { mutableStateOf("") }
    val showSuccessDialog = remember { mutableStateOf(false) }
    val onEvent = remember { ChangePasswordSuccessHandler(successDialogMessage, showSuccessDialog) }

    // Every event goes to the handler; nothing else on this screen reacts to events.
    LaunchedEffect(viewModel) { viewModel.events.collect { onEvent(it) } }
    Column(Modifier.fillMaxSize().padding(24.dp).testTag("change_password_screen"), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        FormField(current, "Contraseña actual", "change_password_current", secret = true)
        FormField(new, "Nueva contraseña", "change_password_new", secret = true)
        FormField(confirm, "Confirmar nueva contraseña", "change_password_confirm", secret = true)
        FormStatus((state as? ChangePasswordState.Error)?.message, state == ChangePasswordState.Loading)
        Button(
            onClick = { viewModel.submit(current.value, new.value, confirm.value) },
            enabled = state != ChangePasswordState.Loading,
            modifier = Modifier.fillMaxWidth().testTag("change_password_save")
        ) { Text("Cambiar contraseña") }
    }
    // The empty onDismissRequest keeps the dialog open on back or outside taps; only Aceptar
    // closes it and calls onReLogin.
    if (showSuccessDialog.value) {
        AlertDialog(
            onDismissRequest = {},
            title = { Text("Contraseña actualizada") },
            text = { Text(successDialogMessage.value) },
            confirmButton = {
                TextButton(onClick = { showSuccessDialog.value = false; onReLogin() }) { Text("Aceptar") }
            }
        )
    }
}
