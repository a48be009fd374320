/*
 * Shows a login form or a longer register form and sends the input on to the login or register
 * helpers. Every field is a MutableState that AuthField writes on each keystroke and the submit
 * handler reads. On submit in register mode, registerProblem is asked first; only when it returns
 * null does the register call run. The permission launcher and isLoading are created here and
 * passed down, so the helpers can ask for notifications and show or clear the busy state. The
 * coroutine scope runs on the main dispatcher.
 */
package com.example.ui.screens

import android.util.Patterns
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** The register form's first failed check, as the snackbar that tells of it; null when all pass. */
internal fun registerProblem(
    username: String, email: String, password: String, confirm: String, firstName: String, lastName: String,
    phone: String, postcode: String, address: String, city: String, state: String
): (suspend (SnackbarHostState) -> Unit)? = when {
    // Checks run top to bottom and the first match wins. For example, a blank username together
    // with a bad email reports only the username.
    username.isBlank() -> ::showUsernameRequiredSnackbar
    email.isBlank() -> ::showEmailRequiredSnackbar
    // matches() requires the whole string to fit the pattern, so text with other characters around
    // a valid address still fails.
    !Patterns.EMAIL_ADDRESS.matcher(email).matches() -> ::showInvalidEmailSnackbar
    password.isBlank() -> ::showMissingPasswordSnackbar
    confirm.isBlank() -> ::showConfirmPasswordSnackbar
    // The caller passes password and confirm untrimmed, so a trailing space in one of them counts
    // as a mismatch.
    password != confirm -> ::showPasswordMismatchSnackbar
    firstName.isBlank() -> ::showNameRequiredSnackbar
    lastName.isBlank() -> ::showLastNameRequiredSnackbar
    // The length limits come after the blank checks, so an empty name reports "required" and never
    // "too long". The caller has already trimmed these values.
    firstName.length > 100 -> ::showNameTooLongSnackbar
    lastName.length > 100 -> ::showLastNameTooLongSnackbar
    // A blank phone is accepted because it is optional. Otherwise it must be 7–20 characters of
    // digits, +, -, whitespace or parentheses. "+34 600 123 456" (15 characters) passes; "12345"
    // (5) fails.
    phone.isNotBlank() && !phone.matches(Regex("^[0-9+\\-\\s()]{7,20}$")) -> ::showInvalidPhoneSnackbar
    // A postcode must be exactly five digits: "28001" passes and "2800" fails.
    postcode.isNotBlank() && !postcode.matches(Regex("^[0-9]{5}$")) -> ::showInvalidPostalCodeSnackbar
    // The optional text fields have only length limits, so blank values pass.
    address.length > 200 -> ::showAddressTooLongSnackbar
    city.length > 100 -> ::showCityTooLongSnackbar
    state.length > 100 -> ::showStateTooLongSnackbar
    else -> null
}

@Composable
fun AuthScreen(
    isRegister: Boolean,
    snackbarHostState: SnackbarHostState,
    onAuthSuccess: () -> Unit,
    onForgotPassword: () -> Unit
) {
    val context = LocalContext.current
    // Main explicitly: onAuthSuccess navigates, and that must happen on the main thread.
    val scope = rememberCoroutineScope { Dispatchers.Main.immediate }
    // rememberSaveable keeps the chosen mode across configuration changes. With no key, a later
    // change of isRegister does not reset it.
    var registerMode by rememberSaveable { mutableStateOf(isRegister) }
    // Shared as a MutableState with the login and register helpers. While it is true, the submit
    // button is disabled and shows the waiting label.
    val isLoading = remember { mutableStateOf(false) }
    // The callback acts only on a refusal. A grant needs nothing more here.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (!granted) scope.launch { showNotificationsPermissionSnackbar(snackbarHostState) }
    }
    // Username and password are saveable; the nine register-only fields below use plain remember
    // and are not restored after the activity is recreated.
    val username = rememberSaveable { mutableStateOf("") }
    val password = rememberSaveable { mutableStateOf("") }
    val fields = remember { List(9) { mutableStateOf("") } }
    // Kotlin lists destructure only up to five components, hence the take/drop split. The names
    // map by position to indices 0–4 and 5–8, so reordering them changes which state each field
    // writes.
    val (email, confirm, firstName, lastName, phone) = fields.take(5)
    val (postcode, address, city, state) = fields.drop(5)

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp).testTag("auth_screen"),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Text(if (registerMode) "Crear cuenta" else "Iniciar sesión", style = MaterialTheme.typography.headlineSmall)
        AuthField(username, if (registerMode) "Usuario" else "Usuario o email", "auth_username")
        // Register-only fields stay in memory when switching modes, so values typed earlier
        // reappear when the user returns to register.
        if (registerMode) AuthField(email, "Email", "auth_email", KeyboardType.Email)
        AuthField(password, "Contraseña", "auth_password", KeyboardType.Password, secret = true)
        if (registerMode) {
            AuthField(confirm, "Confirmar contraseña", "auth_confirm", KeyboardType.Password, secret = true)
            AuthField(firstName, "Nombre", "auth_first_name")
            AuthField(lastName, "Apellidos", "auth_last_name")
            AuthField(phone, "Teléfono (opcional)", "auth_phone", KeyboardType.Phone)
            AuthField(postcode, "Código postal (opcional)", "auth_postcode", KeyboardType.Number)
            AuthField(address, "Dirección (opcional)", "auth_address")
            AuthField(city, "Ciudad (opcional)", "auth_city")
            AuthField(state, "Estado/Provincia (opcional)", "auth_state")
        }
        Button(
            enabled = !isLoading.value,
            modifier = Modifier.fillMaxWidth().testTag("auth_submit"),
            onClick = {
                scope.launch {
                    if (!registerMode) {
                        // Login checks only for blank values and passes the MutableStates
                        // themselves, not trimmed copies.
                        if (username.value.isBlank() || password.value.isBlank()) {
                            showMissingUserAndPasswordSnackbar(snackbarHostState)
                        } else {
                            performLogin(isLoading, username, password, context, permissionLauncher, onAuthSuccess, snackbarHostState)
                        }
                        return@launch
                    }
                    // Every field except the two passwords is trimmed before both validation and
                    // registration. The same trimmed values go to both calls.
                    val problem = registerProblem(
                        username.value.trim(), email.value.trim(), password.value, confirm.value, firstName.value.trim(),
                        lastName.value.trim(), phone.value.trim(), postcode.value.trim(), address.value.trim(),
                        city.value.trim(), state.value.trim()
                    )
                    if (problem != null) {
                        // The result is a suspend function reference, so it is invoked here inside
                        // the coroutine with the host state.
                        problem(snackbarHostState)
                    } else {
                        authScreenRegisterSuspend(
                            username.value.trim(), email.value.trim(), password.value, firstName.value.trim(),
                            lastName.value.trim(), phone.value.trim(), postcode.value.trim(), address.value.trim(),
                            city.value.trim(), state.value.trim(), isLoading, context, permissionLauncher,
                            onAuthSuccess, snackbarHostState
                        )
                    }
                }
            }
        ) { Text(if (isLoading.value) "Un momento..." else if (registerMode) "Crear cuenta" else "Entrar") }
        // Password recovery is offered only in login mode.
        if (!registerMode) {
            TextButton(onClick = onForgotPassword) { Text("¿Olvidaste tu contraseña?") }
        }
        // Toggling only flips the mode. It clears no field and does not reset isLoading.
        TextButton(onClick = { registerMode = !registerMode }, modifier = Modifier.testTag("auth_switch")) {
            Text(if (registerMode) "¿Ya tienes cuenta? Inicia sesión" else "¿No tienes cuenta? Regístrate")
        }
    }
}

/**
 * Writes each change straight into the caller's state. secret swaps in
 * PasswordVisualTransformation, and the tag lets tests find each field.
 */
@Composable
private fun AuthField(
    value: MutableState<String>,
    label: String,
    tag: String,
    keyboardType: KeyboardType = KeyboardType.Text,
    secret: Boolean = false
) {
    OutlinedTextField(
        value = value.value,
        onValueChange = { value.value = it },
        label = { Text(label) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        visualTransformation = if (secret) PasswordVisualTransformation() else androidx.compose.ui.text.input.VisualTransformation.None,
        modifier = Modifier.fillMaxWidth().testTag(tag)
    )
}
