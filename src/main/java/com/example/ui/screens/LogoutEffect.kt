package com.example.ui.screens

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import com.example.data.repository.AppRepositories
import com.example.workers.WorkManagerScheduler

/**
 * Cierra sesión, limpia el carrito local y la sesión de notificaciones, y cancela los workers de background.
 */
internal suspend fun logoutEffect(
    context: Context,
    snackbarHostState: SnackbarHostState
) {
    AppRepositories.authRepository.logout()
    AppRepositories.cartRepository.resetLocalCart()
    AppRepositories.notificationPreferences.clearSession()
    WorkManagerScheduler.cancelAll(context)
    // Shown last because showSnackbar suspends until dismissed; showing it earlier would delay the
    // cleanup steps above.
    snackbarHostState.showSnackbar("Sesión cerrada")
}
