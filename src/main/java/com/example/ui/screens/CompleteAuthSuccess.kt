package com.example.ui.screens

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.core.content.ContextCompat

/**
 * Ends a login or register: on Android 13+ asks for the notification permission through the
 * screen's launcher (whose callback reports a refusal), then goes on.
 */
fun completeAuthSuccess(
    context: Context,
    permissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    onAuthSuccess: () -> Unit
) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
        ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
    ) {
        permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
    }
    onAuthSuccess()
}
