/*
 * Waits out the debounce, sends one quantity change for a cart item to the repository, then drops
 * its pending entry and reports any failure in a snackbar.
 */
package com.example.ui.screens

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.example.data.dto.CartItemDto
import com.example.data.repository.AppRepositories
import kotlinx.coroutines.delay

internal suspend fun updateCartItemQuantity(
    item: CartItemDto,
    newQty: Int,
    pendingQuantities: SnapshotStateMap<String, Int>,
    snackbarHostState: SnackbarHostState
) {
    // If a newer change cancels this job during the delay, nothing is sent.
    delay(500L) // Debounce: wait 500 ms before syncing the quantity
    val result = AppRepositories.cartRepository.updateItemQuantity(item.key, newQty)
    // Remove from pending quantities after sync attempt
    pendingQuantities.remove(item.key)
    result.onFailure { error ->
        snackbarHostState.showSnackbar(error.message ?: "Error al actualizar")
    }
}
