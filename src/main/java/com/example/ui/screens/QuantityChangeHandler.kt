/*
 * Builds the callback for a cart item's quantity control. A value of zero or less removes the item
 * at once. Any positive value is stored in pendingQuantities right away and synced after a
 * debounce, with one job per item key.
 */
package com.example.ui.screens

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.example.data.dto.CartItemDto
import com.example.util.HapticHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

fun quantityChangeHandler(
    context: Context,
    debounceJobMap: MutableMap<String, Job>,
    item: CartItemDto,
    pendingQuantities: SnapshotStateMap<String, Int>,
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState
): (Int) -> Unit = { newQty: Int ->
    if (newQty <= 0) {
        HapticHelper.performRemoveItem(context)
        debounceJobMap[item.key]?.cancel()
        debounceJobMap.remove(item.key)
        pendingQuantities.remove(item.key)
        scope.launch {
            removeCartItem(item, snackbarHostState)
        }
    } else {
        HapticHelper.performQuantityChange(context)
        pendingQuantities[item.key] = newQty
        // Cancelling the earlier job for this key means a quick run of changes, such as 2, 3 and
        // then 4 within 500 ms, sends only the update to 4.
        debounceJobMap[item.key]?.cancel()
        val job = scope.launch {
            updateCartItemQuantity(item, newQty, pendingQuantities, snackbarHostState)
        }
        debounceJobMap[item.key] = job
    }
}
