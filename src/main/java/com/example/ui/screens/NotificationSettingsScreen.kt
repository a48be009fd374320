/*
 * Shows the notification switches and a manual check button. Switch positions come straight from
 * the shared preference flows. Each toggle launches a coroutine that writes through a helper. The
 * master switch also gets the permission launcher, whose result either enables notifications with
 * a snackbar or shows a hint. The check button and status line follow the view model's state, and
 * each of its cases maps to one status text.
 */
package com.example.ui.screens

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.data.repository.AppRepositories
import kotlinx.coroutines.launch

@Composable
fun NotificationSettingsScreen(
    snackbarHostState: SnackbarHostState,
    viewModel: NotificationSettingsViewModel = viewModel()
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val preferences = AppRepositories.notificationPreferences
    // Until each preference flow emits, its switch is drawn as on.
    val enabled by preferences.notificationsEnabled.collectAsState(initial = true)
    val orders by preferences.orderNotifEnabled.collectAsState(initial = true)
    val products by preferences.productNotifEnabled.collectAsState(initial = true)
    val checkState by viewModel.state.collectAsState()
    // The result callback runs outside composition, so its follow-up is launched in the remembered
    // scope; the launcher itself is passed to the master switch handler below.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        scope.launch {
            if (granted) enableNotificationsWithSnackbar(preferences, snackbarHostState)
            else showEnableNotificationsHint(snackbarHostState)
        }
    }

    Column(Modifier.fillMaxSize().padding(24.dp).testTag("notification_settings"), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        SettingRow("Notificaciones", enabled, "notif_master") {
            scope.launch { setNotificationsAndActivate(preferences, it, context, permissionLauncher, scope, snackbarHostState) }
        }
        // The child switches take the master value as their enabled flag, so with notifications
        // off they are disabled but still show their stored values.
        SettingRow("Estado de mis pedidos", orders, "notif_orders", enabled) {
            scope.launch { setOrderNotifications(preferences, it) }
        }
        SettingRow("Productos nuevos", products, "notif_products", enabled) {
            scope.launch { setProductNotifications(preferences, it) }
        }
        // Disabled while a check is loading, so this button cannot start a second check over a
        // running one.
        Button(onClick = viewModel::checkNow, enabled = checkState != CheckState.Loading, modifier = Modifier.testTag("notif_check_now")) {
            Text("Comprobar ahora")
        }
        Text(
            when (val s = checkState) {
                // Idle shows an empty string rather than removing the Text.
                CheckState.Idle -> ""
                CheckState.Loading -> "Comprobando..."
                CheckState.NoChanges -> "No hay novedades"
                is CheckState.Success -> "Pedidos actualizados: ${s.orders}. Productos nuevos: ${s.products}."
                is CheckState.Error -> s.message
            },
            style = MaterialTheme.typography.bodyMedium,
            modifier = Modifier.testTag("notif_check_state")
        )
    }
}

/**
 * Puts the label in the remaining width through weight. The switch is controlled: it moves only
 * when the checked value passed in changes, which here means after the preference flow emits the
 * new setting.
 */
@Composable
private fun SettingRow(label: String, checked: Boolean, tag: String, enabled: Boolean = true, onChange: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, modifier = Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = onChange, enabled = enabled, modifier = Modifier.testTag(tag))
    }
}
