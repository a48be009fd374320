/*
 * A one-field form that asks ForgotPasswordViewModel to send a reset link for the typed email. The
 * email is held with rememberSaveable, so it survives configuration changes. The view model's
 * state picks what shows under the field: the error (which also marks the field), the success
 * text, a spinner while loading, or nothing when idle. The button is disabled only while loading,
 * so after a success or an error the same address can be sent again.
 */
package com.example.ui.screens.account

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

@Composable
fun ForgotPasswordScreen(viewModel: ForgotPasswordViewModel = viewModel()) {
    val state by viewModel.state.collectAsState()
    var email by rememberSaveable { mutableStateOf("") }

    Column(
        Modifier.fillMaxSize().padding(24.dp).testTag("forgot_password_screen"),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text("Recuperar contraseña", style = MaterialTheme.typography.headlineSmall)
        Text("Te enviaremos un enlace para restablecerla.", style = MaterialTheme.typography.bodyMedium)
        OutlinedTextField(
            value = email,
            onValueChange = { email = it },
            label = { Text("Email") },
            singleLine = true,
            isError = state is ForgotPasswordState.Error,
            modifier = Modifier.fillMaxWidth().testTag("forgot_email")
        )
        // Binding the state to s lets the Error and Success branches read s.message.
        when (val s = state) {
            is ForgotPasswordState.Error -> Text(s.message, color = MaterialTheme.colorScheme.error)
            is ForgotPasswordState.Success -> Text(s.message, color = MaterialTheme.colorScheme.primary)
            // Loading and Idle are single objects, so they are matched by equality rather than
            // with is.
            ForgotPasswordState.Loading -> CircularProgressIndicator()
            ForgotPasswordState.Idle -> Unit
        }
        // The email is passed to the view model untrimmed.
        Button(
            onClick = { viewModel.requestPasswordReset(email) },
            enabled = state != ForgotPasswordState.Loading,
            modifier = Modifier.fillMaxWidth().testTag("forgot_submit")
        ) { Text("Enviar enlace") }
    }
}
