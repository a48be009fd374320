/*
 * Registers a new account through the auth repository. On success, it seeds local notification
 * state, then schedules background work and finishes authentication. Blank optional profile fields
 * are sent as null. The cart fetch, user-change check and order-status seeding share one try
 * block, so a failure there only logs a warning, and scheduling and completeAuthSuccess still run.
 * isLoading is set true before the call and false after the success or failure branch.
 */
package com.example.ui.screens

import android.content.Context
import android.util.Log
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.example.data.repository.AppRepositories
import com.example.workers.WorkManagerScheduler

/**
 * Suspendable register handler extracted from AuthScreen.
 *
 * Performs the registration API call, cart loading, notification state seeding,
 * work manager scheduling, and success callback.
 */
suspend fun authScreenRegisterSuspend(
    cleanUsername: String,
    cleanEmail: String,
    cleanPassword: String,
    cleanFirstName: String,
    cleanLastName: String,
    cleanPhone: String,
    cleanPostcode: String,
    cleanAddress: String,
    cleanCity: String,
    cleanState: String,
    isLoading: MutableState<Boolean>,
    context: Context,
    permissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    onAuthSuccess: () -> Unit,
    snackbarHostState: SnackbarHostState
) {
    isLoading.value = true
    val result = AppRepositories.authRepository.register(
        cleanUsername,
        cleanEmail,
        cleanPassword,
        cleanFirstName.ifBlank { null },
        cleanLastName.ifBlank { null },
        cleanPhone.ifBlank { null },
        cleanPostcode.ifBlank { null },
        cleanAddress.ifBlank { null },
        cleanCity.ifBlank { null },
        cleanState.ifBlank { null }
    )

    result.onSuccess {
        // Sembrar estados ANTES de iniciar workers
        try {
            // --- Preparar caché y notificaciones ---
            AppRepositories.cartRepository.getCart()
            val user = it.user
            val currentUserId: Long? = user?.id
            val lastUser = AppRepositories.notificationPreferences.getLastUserId()
            // Preferences are cleared only when both ids are known and differ. For example, last 7
            // and current 9 clears them, while a null on either side keeps them.
            if (lastUser != null && currentUserId != null && lastUser != currentUserId) {
                AppRepositories.notificationPreferences.clearAll()
                Log.d("NOTIF", "Register: cambio de usuario (${lastUser} → ${currentUserId})")
            }
            val orders = AppRepositories.orderRepository.getOrders(perPage = 50)
            // If fetching orders fails, the stored statuses and the last user id are left
            // unchanged.
            orders.onSuccess { fetched ->
                val existing = AppRepositories.notificationPreferences.getOrderStatuses().toMutableMap()
                fetched.forEach { order ->
                    if (!existing.containsKey(order.id)) {
                        existing[order.id] = order.status
                    }
                }
                AppRepositories.notificationPreferences.setOrderStatuses(existing)
                currentUserId?.let { AppRepositories.notificationPreferences.setLastUserId(it) }
                Log.d("NOTIF", "Register: estados guardados (sin sobreescribir): $existing")
            }
        } catch (e: Exception) {
            Log.w("NOTIF", "Register: error guardando estados: ${e.message}")
        }
        // Ahora sí, reprogramar workers (ya con base)
        WorkManagerScheduler.scheduleAll(context)
        completeAuthSuccess(context, permissionLauncher, onAuthSuccess)
    }

    result.onFailure {
        // showSnackbar suspends until the snackbar is dismissed, so the isLoading reset below
        // waits for it.
        snackbarHostState.showSnackbar(it.message ?: "No se pudo crear la cuenta")
    }

    isLoading.value = false
}
