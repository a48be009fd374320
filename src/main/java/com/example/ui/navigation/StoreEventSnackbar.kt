/*
 * Shows a short Spanish snackbar saying whether the store reopened or closed, chosen by the type
 * of store event.
 */
package com.example.ui.navigation

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import com.example.ui.screens.StoreEvent

/**
 * Handles store lifecycle event feedback.
 */
internal suspend fun showStoreEventSnackbar(event: StoreEvent, snackbarHostState: SnackbarHostState) {
    when (event) {
        is StoreEvent.StoreReopened -> {
            // showSnackbar suspends until the snackbar is dismissed or times out, so the calling
            // coroutine waits here.
            snackbarHostState.showSnackbar(
                message = "La tienda ha reabierto",
                duration = SnackbarDuration.Short
            )
        }
        is StoreEvent.StoreClosed -> {
            snackbarHostState.showSnackbar(
                message = "La tienda ha cerrado",
                duration = SnackbarDuration.Short
            )
        }
    }
}
