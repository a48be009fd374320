/*
 * Builds the click callback that removes one cart item. It first stops any debounced update for
 * the item and drops its pending quantity, then launches the removal.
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

fun removeItemHandler(
    context: Context,
    debounceJobMap: MutableMap<String, Job>,
    item: CartItemDto,
    pendingQuantities: SnapshotStateMap<String, Int>,
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState
): () -> Unit = {
    HapticHelper.performRemoveItem(context)
    debounceJobMap[item.key]?.cancel()
    debounceJobMap.remove(item.key)
    pendingQuantities.remove(item.key)
    scope.launch {
        removeCartItem(item, snackbarHostState)
    }
}
