/*
 * Confirms a just-placed order and, when payment is required, polls the order status until it is
 * paid, fails or the attempts run out. A single launched effect keyed on the order id loads the
 * order, decides whether polling is needed and updates the remembered poll state. The screen maps
 * that state to a message.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.example.data.dto.OrderDto
import com.example.data.repository.AppRepositories
import com.example.util.HapticHelper
import kotlinx.coroutines.delay

/**
 * Each of the 20 attempts is followed by a 3 000 ms delay, so a payment that never settles shows
 * the timeout after roughly 60 seconds plus request time.
 */
private const val POLL_INTERVAL_MS = 3_000L
private const val POLL_ATTEMPTS = 20

@Composable
fun OrderConfirmationScreen(
    orderId: Long,
    requiresPayment: Boolean,
    onViewOrder: (Long) -> Unit,
    onContinueShopping: () -> Unit
) {
    var order by remember { mutableStateOf<OrderDto?>(null) }
    var pollState by remember { mutableStateOf(PaymentPollState.ORDER_RECEIVED) }
    val context = LocalContext.current

    LaunchedEffect(orderId) {
        // A failed load leaves order null and skips the haptic, but the effect carries on, so
        // polling still happens.
        AppRepositories.orderRepository.getOrder(orderId).onSuccess { order = it; HapticHelper.performOrderConfirmation(context) }
        // Without payment the state stays ORDER_RECEIVED, which is never shown because the status
        // text is drawn only when payment is required.
        if (!requiresPayment) return@LaunchedEffect
        if (order?.isPaid == true) {
            pollState = PaymentPollState.PAID
            return@LaunchedEffect
        }
        pollState = PaymentPollState.POLLING
        repeat(POLL_ATTEMPTS) {
            // A failed status request yields null, matches neither branch and still uses up one
            // attempt.
            val status = AppRepositories.orderRepository.getOrderStatus(orderId).getOrNull()
            when {
                // Paid is checked before failed, so a status with both flags counts as paid.
                status?.isPaid == true -> { pollState = PaymentPollState.PAID; return@LaunchedEffect }
                status?.isFailed == true -> { pollState = PaymentPollState.FAILED; return@LaunchedEffect }
            }
            delay(POLL_INTERVAL_MS)
        }
        pollState = PaymentPollState.TIMEOUT
    }

    Column(
        Modifier.fillMaxSize().padding(24.dp).testTag("order_confirmation"),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text("¡Gracias por tu pedido!", style = MaterialTheme.typography.headlineSmall)
        order?.let {
            // A blank order number falls back to the numeric id.
            Text("Pedido #${it.number.ifBlank { it.id.toString() }}", style = MaterialTheme.typography.titleMedium)
            Text("Total: ${money(it.effectiveTotal)}")
        }
        if (requiresPayment) {
            Text(
                when (pollState) {
                    PaymentPollState.ORDER_RECEIVED -> "Pedido recibido"
                    PaymentPollState.POLLING -> "Esperando la confirmación del pago..."
                    PaymentPollState.PAID -> "Pago confirmado"
                    PaymentPollState.FAILED -> "El pago no se pudo completar"
                    PaymentPollState.TIMEOUT -> "Aún no hemos recibido la confirmación del pago. Revisa tu pedido más tarde."
                },
                modifier = Modifier.testTag("payment_state")
            )
        }
        // Uses the orderId parameter, so this works even when the order itself failed to load.
        Button(onClick = { onViewOrder(orderId) }, modifier = Modifier.fillMaxWidth()) { Text("Ver pedido") }
        OutlinedButton(onClick = onContinueShopping, modifier = Modifier.fillMaxWidth()) { Text("Seguir comprando") }
    }
}
