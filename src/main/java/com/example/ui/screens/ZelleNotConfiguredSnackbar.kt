/*
 * Shows the not-configured string resource in the given snackbar host, suspending until that
 * snackbar is dismissed.
 */
package com.example.ui.screens

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import com.example.R

internal suspend fun showZelleNotConfiguredSnackbar(
    snackbarHostState: SnackbarHostState,
    context: Context
) {
    snackbarHostState.showSnackbar(
        message = context.getString(R.string.zelle_whatsapp_not_configured)
    )
}
