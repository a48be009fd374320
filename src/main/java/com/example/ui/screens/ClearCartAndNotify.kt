package com.example.ui.screens

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.example.data.repository.AppRepositories
import kotlinx.coroutines.Job

/**
 * Runs the clear only after the debounce jobs are cancelled, so no job still in its delay can send
 * a quantity update once the cart is emptied.
 */
internal suspend fun clearCartAndNotify(
    debounceJobMap: MutableMap<String, Job>,
    pendingQuantities: SnapshotStateMap<String, Int>,
    snackbarHostState: SnackbarHostState
) {
    // Cancel all pending debounce jobs before clearing the cart
    debounceJobMap.values.forEach { it.cancel() }
    debounceJobMap.clear()
    // Remove all pending quantities since the cart will be empty
    pendingQuantities.clear()
    AppRepositories.cartRepository.clearCart()
        .onSuccess {
            snackbarHostState.showSnackbar("Carrito vaciado")
        }
        .onFailure { error ->
            snackbarHostState.showSnackbar(error.message ?: "Error al vaciar el carrito")
        }
}
