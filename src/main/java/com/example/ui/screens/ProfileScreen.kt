/*
 * Shows the account screen: a sign-in prompt when logged out, otherwise the user's name, email and
 * username, links to the account screens, and buttons to refresh the application password and log
 * out. Login status and user come from the session manager's flows, so the screen redraws as they
 * change. Navigation goes through onNavigate with route strings. The two actions run helpers in
 * the remembered scope with the snackbar host.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.example.data.api.NetworkClient
import com.example.data.repository.AppRepositories
import com.example.ui.navigation.Screen
import kotlinx.coroutines.launch

@Composable
fun ProfileScreen(snackbarHostState: SnackbarHostState, onNavigate: (String) -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val loggedIn by NetworkClient.sessionManager.isLoggedIn.collectAsState()
    val user by NetworkClient.sessionManager.currentUser.collectAsState()
    // Passed as a holder to refreshPasswordEffect; its value disables the refresh button.
    val isRefreshingPassword = remember { mutableStateOf(false) }

    if (!loggedIn) {
        Column(Modifier.fillMaxSize().padding(24.dp).testTag("profile_logged_out"), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text("Inicia sesión para ver tu cuenta, tus pedidos y tus destinatarios.")
            // Sign-in and account creation open the same auth route and differ only in the flag
            // given to createRoute.
            Button(onClick = { onNavigate(Screen.Auth.createRoute(false)) }, modifier = Modifier.fillMaxWidth()) { Text("Iniciar sesión") }
            OutlinedButton(onClick = { onNavigate(Screen.Auth.createRoute(true)) }, modifier = Modifier.fillMaxWidth()) { Text("Crear cuenta") }
            TextButton(onClick = { onNavigate(Screen.Support.route) }) { Text("Soporte") }
        }
        // Returning before the effect means the profile request is never made while logged out.
        return
    }
    // The session's copy shows at once; the server's refreshes it.
    LaunchedEffect(Unit) { AppRepositories.authRepository.me() }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp).testTag("profile_screen"),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Nothing in the user block draws while the session has no user.
        user?.let { u ->
            Text(listOf(u.firstName, u.lastName).joinToString(" ").trim().ifBlank { u.username }, style = MaterialTheme.typography.headlineSmall)
            Text(u.email, modifier = Modifier.testTag("profile_email"))
            Text("Usuario: ${u.username}", style = MaterialTheme.typography.bodySmall)
        }
        // Each pair is a button label and the route handed to onNavigate, drawn in this order.
        listOf(
            "Editar perfil" to Screen.EditProfile.route,
            "Cambiar email" to Screen.ChangeEmail.route,
            "Cambiar contraseña" to Screen.ChangePassword.route,
            "Mis destinatarios" to Screen.Destinatarios.route,
            "Notificaciones" to Screen.NotificationSettings.route,
            "Soporte" to Screen.Support.route
        ).forEach { (label, route) ->
            OutlinedButton(onClick = { onNavigate(route) }, modifier = Modifier.fillMaxWidth()) { Text(label) }
        }
        // Disabled whenever isRefreshingPassword is true.
        OutlinedButton(
            onClick = { scope.launch { refreshPasswordEffect(isRefreshingPassword, snackbarHostState) } },
            enabled = !isRefreshingPassword.value,
            modifier = Modifier.fillMaxWidth()
        ) { Text("Renovar clave de aplicación") }
        Button(
            onClick = { scope.launch { logoutEffect(context, snackbarHostState) } },
            modifier = Modifier.fillMaxWidth().testTag("profile_logout")
        ) { Text("Cerrar sesión") }
    }
}
