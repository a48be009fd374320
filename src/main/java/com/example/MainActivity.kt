/*
 * Hosts the app's Compose UI and turns notification taps into in-app navigation. onCreate builds
 * the theme, the update check and the nav host, then handles the launching intent once the nav
 * host is composed. onNewIntent handles later taps while the activity is alive. Both paths go
 * through handleNotificationIntent, which maps the intent's action and id extra to a
 * NotificationNavigationEvent for NotificationNavigator. AppUpdateChecker fetches remote
 * versioning once and offers to open the update URL when the remote version is newer than "1.3".
 */
package com.example

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalContext
import com.example.data.repository.AppRepositories
import com.example.notifications.NotificationHelper
import com.example.notifications.NotificationNavigationEvent
import com.example.notifications.NotificationNavigator
import com.example.ui.navigation.AppNavHost
import com.example.ui.theme.DeliciasTheme
import com.example.util.VersionUtils

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The intent is captured here so the effect handles the intent that started this activity,
        // not one set later by onNewIntent.
        val startIntent = intent
        setContent {
            DeliciasTheme {
                AppUpdateChecker()
                AppNavHost()
                // After the nav host, so its collector of NotificationNavigator.events is running.
                LaunchedEffect(Unit) { handleNotificationIntent(startIntent) }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Without setIntent, later reads of intent would still return the original launch intent.
        setIntent(intent)
        handleNotificationIntent(intent)
    }

    /** Turns a tapped notification's intent into a navigation event. */
    private fun handleNotificationIntent(intent: Intent?) {
        // Ids must be positive. A missing extra falls back to -1, and an id of 0 also fails
        // takeIf, so either gives a null event. Unknown or null actions also give null, and a null
        // event sends nothing to the navigator.
        val event = when (intent?.action) {
            NotificationHelper.ACTION_VIEW_ORDER ->
                intent.getLongExtra(NotificationHelper.EXTRA_ORDER_ID, -1L).takeIf { it > 0 }
                    ?.let { NotificationNavigationEvent.OpenOrder(it) }
            NotificationHelper.ACTION_VIEW_PRODUCT ->
                intent.getLongExtra(NotificationHelper.EXTRA_PRODUCT_ID, -1L).takeIf { it > 0 }
                    ?.let { NotificationNavigationEvent.OpenProduct(it) }
            NotificationHelper.ACTION_VIEW_CATALOG -> NotificationNavigationEvent.OpenCatalog
            NotificationHelper.ACTION_VIEW_ORDERS -> NotificationNavigationEvent.OpenOrders
            else -> null
        }
        event?.let { NotificationNavigator.tryNavigate(it) }
    }
}

@Composable
private fun AppUpdateChecker() {
    val context = LocalContext.current
    // These values are saveable, so after a configuration change the check is not repeated and an
    // open dialog keeps its version and URL.
    var hasChecked by rememberSaveable { mutableStateOf(false) }
    var updateDialogVersion by rememberSaveable { mutableStateOf<String?>(null) }
    var updateDialogUrl by rememberSaveable { mutableStateOf<String?>(null) }

    LaunchedEffect(Unit) {
        if (hasChecked) return@LaunchedEffect
        // The flag is set before the fetch, so a failed fetch is never retried within this saved
        // state.
        hasChecked = true

        // Only success is handled; a failure shows no dialog.
        AppRepositories.customContentRepository.getVersioning().onSuccess { info ->
            val remoteVersion = info.currentVersion
            // The installed version is fixed here as "1.3", and a blank update URL never opens the
            // dialog.
            if (VersionUtils.isNewerVersion(remoteVersion, "1.3") && info.updateUrl.isNotBlank()) {
                updateDialogVersion = remoteVersion
                updateDialogUrl = info.updateUrl
            }
        }
    }

    // Delegated state properties can't be smart-cast, so they are copied to locals before the null
    // checks.
    val remoteVersion = updateDialogVersion
    val updateUrl = updateDialogUrl
    if (remoteVersion != null && !updateUrl.isNullOrBlank()) {
        AlertDialog(
            onDismissRequest = {
                updateDialogVersion = null
                updateDialogUrl = null
            },
            confirmButton = {
                Button(
                    onClick = {
                        runCatching {
                            // runCatching swallows a failed launch, for example when no app can
                            // open the URL, and the dialog still closes below.
                            context.startActivity(
                                Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl)).apply {
                                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                }
                            )
                        }
                        updateDialogVersion = null
                        updateDialogUrl = null
                    }
                ) {
                    Text("Descargar")
                }
            },
            dismissButton = {
                TextButton(
                    onClick = {
                        updateDialogVersion = null
                        updateDialogUrl = null
                    }
                ) {
                    Text("Después")
                }
            },
            title = {
                Text("Actualización disponible")
            },
            text = {
                Text(
                    "Hay una actualización disponible (v$remoteVersion). Actualiza para seguir disfrutando de la app.",
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        )
    }
}
