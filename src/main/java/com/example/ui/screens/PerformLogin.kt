/*
 * Runs a login attempt, toggling the loading flag around it. On success it seeds stored order
 * statuses for notifications, then schedules background work and completes authentication. On
 * failure it shows the error in a snackbar.
 */
package com.example.ui.screens

import android.content.Context
import android.util.Log
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.example.data.repository.AppRepositories
import com.example.workers.WorkManagerScheduler

suspend fun performLogin(
    isLoading: MutableState<Boolean>,
    username: MutableState<String>,
    password: MutableState<String>,
    context: Context,
    permissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    onAuthSuccess: () -> Unit,
    snackbarHostState: SnackbarHostState
) {
    isLoading.value = true
    // Only the username is trimmed; the password is passed exactly as entered.
    val result = AppRepositories.authRepository.login(
        username.value.trim(),
        password.value
    )
    if (result.isSuccess) {
        val dto = result.getOrThrow()
        // Pre-fetch cart; the result is ignored
        AppRepositories.cartRepository.getCart()
        // Sembrar order_statuses ANTES de encolar el WorkManager. Se usa merge (no clear)
        // para preservar los estados ya persistidos.
        try {
            val currentUserId = dto.user?.id
            val prefs = AppRepositories.notificationPreferences
            val previousUserId = prefs.getLastUserId()
            // Stored notification data is cleared only on a real user switch; if either id is
            // null, the earlier data is kept.
            if (previousUserId != null && currentUserId != null && previousUserId != currentUserId) {
                prefs.clearAll()
                Log.d("NOTIF", "Login: cambio de usuario (${previousUserId} → ${currentUserId})")
            }
            val ordersResult = AppRepositories.orderRepository.getOrders(perPage = 50)
            val orderList = ordersResult.getOrNull()
            if (orderList != null) {
                // Example: stored {7 → A} with fetched orders 7 → B and 9 → C gives {7 → A, 9 →
                // C}; one page of up to 50 orders is seeded.
                val currentStatuses = prefs.getOrderStatuses().toMutableMap()
                // merge: solo agregar statuses faltantes, no sobreescribir los ya guardados
                orderList.forEach { o ->
                    if (o.id !in currentStatuses) currentStatuses[o.id] = o.status
                }
                prefs.setOrderStatuses(currentStatuses)
                // The last user id is saved only after orders were fetched, so a failed fetch
                // keeps the previous id for the next comparison.
                if (currentUserId != null) prefs.setLastUserId(currentUserId)
                Log.d("NOTIF", "Login: estados guardados (sin sobreescribir): $currentStatuses")
            }
        } catch (ex: Exception) {
            // Any exception here is logged and swallowed, so scheduling and auth completion still
            // run.
            Log.w("NOTIF", "Login: error guardando estados: ${ex.message}")
        }
        // WorkManager se re-encola DESPUÉS de sembrar order_statuses.
        WorkManagerScheduler.scheduleAll(context)
        completeAuthSuccess(context, permissionLauncher, onAuthSuccess)
    }
    // This runs only for a failed result; a null message falls back to the default
    // wrong-credentials text.
    result.exceptionOrNull()?.let {
        snackbarHostState.showSnackbar(message = it.message ?: "Usuario o contraseña incorrectos")
    }
    isLoading.value = false
}
