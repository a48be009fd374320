/*
 * Lists the signed-in user's orders and shows one order's details, with a status badge shared by
 * both. stateBadgeFor turns a status string into badge colours, an icon and a label. Cancelled and
 * failed share one style and differ only in their label, and any unknown status gets a neutral
 * style with the raw status as its label. Both screens fetch through the order repository in a
 * launched effect keyed on an attempt counter, so the error box's retry just increments that
 * counter. The detail screen hands its order and cancelling-flag holders and the snackbar host to
 * the cancel action.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.HourglassEmpty
import androidx.compose.material.icons.filled.LocalShipping
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.Replay
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.example.data.api.NetworkClient
import com.example.data.dto.OrderDto
import com.example.data.repository.AppRepositories
import com.example.ui.components.ShippingMethodRow
import kotlinx.coroutines.launch

/** How each order status is drawn. */
internal fun stateBadgeFor(status: String): StateBadgeData = when (status) {
    "pending" -> StateBadgeData(Color(0xFFFFF8E1), Color(0xFFFFA000), Color(0xFF8D6E00), Icons.Filled.HourglassEmpty, "Pendiente de pago")
    "on-hold" -> StateBadgeData(Color(0xFFFFF3E0), Color(0xFFEF6C00), Color(0xFFBF360C), Icons.Filled.Pause, "En espera")
    "processing" -> StateBadgeData(Color(0xFFE3F2FD), Color(0xFF1E88E5), Color(0xFF0D47A1), Icons.Filled.LocalShipping, "En preparación")
    "completed" -> StateBadgeData(Color(0xFFE8F5E9), Color(0xFF43A047), Color(0xFF1B5E20), Icons.Filled.CheckCircle, "Completado")
    "refunded" -> StateBadgeData(Color(0xFFF3E5F5), Color(0xFF8E24AA), Color(0xFF4A148C), Icons.Filled.Replay, "Reembolsado")
    "cancelled", "failed" -> StateBadgeData(Color(0xFFFFEBEE), Color(0xFFE53935), Color(0xFFB71C1C), Icons.Filled.Cancel, if (status == "failed") "Fallido" else "Cancelado")
    else -> StateBadgeData(Color(0xFFF5F5F5), Color(0xFF9E9E9E), Color(0xFF424242), Icons.Filled.HourglassEmpty, status)
}

/**
 * Background and border use the same 12 dp rounded shape, and padding comes after them so the fill
 * covers the padded area.
 */
@Composable
fun StateBadge(status: String) {
    val badge = stateBadgeFor(status)
    Row(
        Modifier.background(badge.bg, RoundedCornerShape(12.dp)).border(BorderStroke(1.dp, badge.border), RoundedCornerShape(12.dp))
            .padding(horizontal = 8.dp, vertical = 2.dp).testTag("state_badge"),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        // The icon has no content description; the label text next to it carries the status.
        Icon(badge.icon, null, tint = badge.text, modifier = Modifier.size(14.dp))
        Text(badge.label, color = badge.text, style = MaterialTheme.typography.labelMedium)
    }
}

@Composable
fun OrdersScreen(onOpenOrder: (Long) -> Unit, onLogin: () -> Unit) {
    // Read first so the logged-out branch can return before anything else is set up.
    val loggedIn by NetworkClient.sessionManager.isLoggedIn.collectAsState()
    var orders by remember { mutableStateOf<List<OrderDto>?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    // The retry action bumps this; as the effect's key, each change runs the fetch again.
    var attempt by remember { mutableIntStateOf(0) }

    if (!loggedIn) {
        Column(Modifier.fillMaxSize().padding(24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text("Inicia sesión para ver tus pedidos.")
            Button(onClick = onLogin) { Text("Iniciar sesión") }
        }
        // Returning here skips the effect, so nothing is fetched while logged out; once the
        // session reports a login, recomposition reaches the effect and it runs.
        return
    }
    LaunchedEffect(attempt) {
        // Clearing the error first lets the when below fall through to loading, or to the earlier
        // list, while the retry is in flight.
        error = null
        AppRepositories.orderRepository.getOrders()
            .onSuccess { orders = it }
            .onFailure { error = it.message ?: "No se pudieron cargar los pedidos" }
    }
    // Copied to a local so the null and empty checks smart-cast, which a delegated var cannot do.
    val list = orders
    when {
        // The error is checked first, so a failed reload hides any list loaded earlier.
        error != null -> ErrorBox(error!!) { attempt++ }
        list == null -> LoadingBox()
        list.isEmpty() -> Text("Aún no tienes pedidos", modifier = Modifier.padding(24.dp))
        else -> LazyColumn(Modifier.fillMaxSize().testTag("orders_list")) {
            // Keying rows by order id keeps each row's identity when the list is reloaded.
            items(list, key = { it.id }) { order ->
                Row(
                    Modifier.fillMaxWidth().clickable { onOpenOrder(order.id) }.padding(16.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Text("Pedido #${order.number.ifBlank { order.id.toString() }}", style = MaterialTheme.typography.titleMedium)
                        // Shows only the first ten characters of the creation timestamp, and
                        // nothing when it is null.
                        Text(order.dateCreated?.take(10).orEmpty(), style = MaterialTheme.typography.bodySmall)
                        StateBadge(order.status)
                    }
                    Text(money(order.effectiveTotal), style = MaterialTheme.typography.titleSmall)
                }
                HorizontalDivider()
            }
        }
    }
}

@Composable
fun OrderDetailScreen(
    orderId: Long,
    snackbarHostState: SnackbarHostState,
    onPayWithZelle: (Long) -> Unit
) {
    val scope = rememberCoroutineScope()
    // Held as state objects rather than delegated vars so they can be passed to cancelOrderAction
    // as holders.
    val currentOrder = remember { mutableStateOf<OrderDto?>(null) }
    val isCancelling = remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    var attempt by remember { mutableIntStateOf(0) }

    // Keyed on both id and attempt, so a new order id or a retry reloads.
    LaunchedEffect(orderId, attempt) {
        error = null
        AppRepositories.orderRepository.getOrder(orderId)
            .onSuccess { currentOrder.value = it }
            .onFailure { error = it.message ?: "No se pudo cargar el pedido" }
    }
    val order = currentOrder.value
    when {
        // The error box shows only while no order is loaded; a failed reload keeps the last loaded
        // order on screen.
        order == null && error != null -> ErrorBox(error!!) { attempt++ }
        order == null -> LoadingBox()
        else -> Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp).testTag("order_detail"),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text("Pedido #${order.number.ifBlank { order.id.toString() }}", style = MaterialTheme.typography.headlineSmall)
            StateBadge(order.status)
            order.items.forEach { item ->
                Row { Text("${item.quantity} x ${item.name}", modifier = Modifier.weight(1f)); Text(money(item.total)) }
            }
            HorizontalDivider()
            // The discount row appears only for a positive discount and shows it negated.
            if (order.discountTotal > 0) TotalRow("Descuento", -order.discountTotal)
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Envío", modifier = Modifier.weight(1f))
                ShippingMethodRow(order)
            }
            if (order.isLocalPickup) Text("Recogida en tienda", style = MaterialTheme.typography.bodySmall)
            TotalRow("Total", order.effectiveTotal)
            order.destinatario?.nombre?.let { Text("Destinatario: $it") }
            // Falls back from the payment title to the method id, then to an empty string.
            Text("Pago: ${order.paymentTitle ?: order.paymentMethod.orEmpty()}")
            // The Zelle details and pay button apply only to this payment method id.
            if (order.paymentMethod == "zelle_qr_payment") {
                if (order.zelleConfirmed == true) Text("Confirmación Zelle enviada: ${order.zelleConfirmationNumber.orEmpty()}")
                if (order.zelleWhatsapp?.requested == true) Text("Solicitud por WhatsApp enviada (${order.zelleWhatsapp.count})")
                // Paying is offered only while the order is unpaid and still pending.
                if (!order.isPaid && order.status == "pending") {
                    Button(onClick = { onPayWithZelle(order.id) }, modifier = Modifier.fillMaxWidth()) { Text("Pagar con Zelle") }
                }
            }
            // Cancelling is offered only for pending or on-hold orders, and the button is disabled
            // while isCancelling is true.
            if (order.status == "pending" || order.status == "on-hold") {
                OutlinedButton(
                    onClick = { scope.launch { cancelOrderAction(order, isCancelling, snackbarHostState, currentOrder) } },
                    enabled = !isCancelling.value,
                    modifier = Modifier.fillMaxWidth().testTag("order_cancel")
                ) { Text("Cancelar pedido") }
            }
        }
    }
}
