package com.example.ui.screens

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.material3.SnackbarHostState
import androidx.core.content.ContextCompat
import com.example.data.local.NotificationPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Turns notifications on at once when the permission is held (or not needed); otherwise asks for
 * it, and the launcher's callback enables them or shows the hint.
 */
fun activateNotifications(
    context: Context,
    permissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    scope: CoroutineScope,
    preferences: NotificationPreferences,
    snackbarHostState: SnackbarHostState
) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
        ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
    ) {
        permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
    } else {
        scope.launch { enableNotificationsWithSnackbar(preferences, snackbarHostState) }
    }
}
