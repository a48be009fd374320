/*
 * Marks an order's WhatsApp request through the order repository, then patches shared Compose
 * state and reports the outcome in a snackbar. The submitting flag clears once the repository
 * returns, on success or failure, before any snackbar suspends.
 */
package com.example.ui.screens

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.example.R
import com.example.data.dto.OrderDto
import com.example.data.dto.PaymentInstructions
import com.example.data.repository.AppRepositories

internal suspend fun submitWhatsappRequest(
    orderId: Long,
    isWhatsappSubmitting: MutableState<Boolean>,
    snackbarHostState: SnackbarHostState,
    context: Context,
    instructionsState: MutableState<PaymentInstructions?>,
    loadedOrderState: MutableState<OrderDto?>
) {
    val result = AppRepositories.orderRepository.markWhatsappRequested(orderId)
    isWhatsappSubmitting.value = false
    result.onSuccess { wa ->
        val current = instructionsState.value
        // When no instructions are loaded, current is null and the state stays null.
        instructionsState.value = current?.copy(
            whatsappRequested = true,
            whatsappRequestedCount = wa.count
        )
        // A null order keeps the previously loaded order.
        if (wa.order != null) {
            loadedOrderState.value = wa.order
        }
        snackbarHostState.showSnackbar(
            message = context.getString(R.string.zelle_whatsapp_success)
        )
    }.onFailure { err ->
        snackbarHostState.showSnackbar(
            message = err.message ?: "Error al registrar solicitud de WhatsApp"
        )
    }
}
