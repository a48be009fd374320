/*
 * Cancels an order from the UI: raises a busy flag, calls the order repository, keeps the returned
 * order on success and shows a snackbar either way.
 */
package com.example.ui.screens

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.example.data.dto.OrderDto
import com.example.data.repository.AppRepositories

internal suspend fun cancelOrderAction(
    order: OrderDto,
    isCancelling: MutableState<Boolean>,
    snackbarHostState: SnackbarHostState,
    currentOrder: MutableState<OrderDto?>
) {
    isCancelling.value = true
    AppRepositories.orderRepository.cancelOrder(order.id)
        .onSuccess { updated ->
            currentOrder.value = updated
            snackbarHostState.showSnackbar("Pedido cancelado")
        }
        .onFailure { error ->
            snackbarHostState.showSnackbar(error.message ?: "No se pudo cancelar")
        }
    // showSnackbar suspends until the snackbar is dismissed, so the flag clears only afterwards.
    isCancelling.value = false
}
