/*
 * Shows the checkout for the current cart from CheckoutViewModel's state: recipient, shipping
 * method, payment gateway, an optional store pickup date and time, a note and the totals. Each
 * selection is sent to the view model, and the next state redraws the screen. Placing the order
 * hands the view model four callbacks, one each for cash on delivery, online payment in a web
 * view, Zelle and errors. For Zelle, any instructions are first serialised to JSON with the shared
 * Moshi instance. Choice draws every radio row.
 */
package com.example.ui.screens

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.data.api.NetworkClient
import com.example.data.dto.PaymentInstructions
import java.util.Calendar
import kotlinx.coroutines.launch

/**
 * While the state is loading, or the cart is empty or null, only a placeholder is shown.
 */
@Composable
fun CheckoutScreen(
    snackbarHostState: SnackbarHostState,
    onOrderPlaced: (orderId: Long) -> Unit,
    onPayOnline: (url: String, orderId: Long) -> Unit,
    onPayWithZelle: (orderId: Long, instructionsJson: String?) -> Unit,
    onAddDestinatario: () -> Unit,
    viewModel: CheckoutViewModel = viewModel()
) {
    val state by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // Back from a new recipient the cart may have changed meanwhile; the first entry's cart comes
    // from the view model's own load.
    var returning by rememberSaveable { mutableStateOf(false) }
    // The first run only sets the flag. Because the flag is saveable, it survives a trip to the
    // add-recipient screen, so the run on coming back reloads the cart.
    LaunchedEffect(Unit) {
        if (returning) loadCheckoutCart(viewModel) else returning = true
    }

    if (state.isLoading) {
        LoadingBox()
        return
    }
    val cart = state.cart
    if (state.isEmptyCart || cart == null) {
        Text("Tu carrito está vacío", modifier = Modifier.padding(24.dp))
        return
    }
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp).testTag("checkout_screen"),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Text("Destinatario", style = MaterialTheme.typography.titleMedium)
        // Shows the full name, or the first name and surnames joined when the full name is blank.
        state.destinatarios.forEach { dest ->
            Choice(dest.nombreCompleto.ifBlank { "${dest.nombre} ${dest.apellidos}" }, dest.displayText, state.selectedDestinatarioId == dest.id) {
                viewModel.onDestinatarioSelected(dest.id)
            }
        }
        // "Mi dirección" is the selection whenever no recipient id is set.
        Choice("Mi dirección", null, state.selectedDestinatarioId == null) { viewModel.onDestinatarioSelected(null) }
        TextButton(onClick = onAddDestinatario) { Text("Añadir destinatario") }

        Text("Envío", style = MaterialTheme.typography.titleMedium)
        // The searching message appears above any methods already listed.
        if (state.shippingMethodsRefreshing) Text("Buscando métodos de envío...")
        state.shippingMethods.forEach { method ->
            Choice("${method.name} (${money(method.total)})", method.description.ifBlank { null }, state.selectedShippingMethodId == method.id) {
                viewModel.onShippingMethodSelected(method.id)
            }
        }
        // An error comes with a retry that asks the view model for shipping methods again.
        state.shippingMethodsError?.let { error ->
            Text(error, color = MaterialTheme.colorScheme.error)
            TextButton(onClick = viewModel::retryShippingMethods) { Text("Reintentar") }
        }

        Text("Pago", style = MaterialTheme.typography.titleMedium)
        state.paymentGateways.forEach { gateway ->
            Choice(gateway.title, gateway.description.ifBlank { null }, state.selectedPaymentMethod == gateway.id) {
                viewModel.onPaymentMethodSelected(gateway.id)
            }
        }

        // The pickup section appears only when the cart needs store pickup.
        if (cart.requiresPickup) {
            Text("Recogida en tienda", style = MaterialTheme.typography.titleMedium)
            Text("Elige una fecha a partir de ${state.getFormattedMinPickupDisplay()}", style = MaterialTheme.typography.bodySmall)
            Text(state.getFormattedPickupDisplay() ?: "Sin fecha elegida", modifier = Modifier.testTag("pickup_display"))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // DatePickerDialog counts months from 0, while the view model counts from 1. A
                // stored month 3 opens on index 2, and picking index 4 sends 5. With no date
                // chosen, the dialog opens on the minimum pickup day.
                OutlinedButton(onClick = {
                    val min = state.getMinPickupCalendar()
                    DatePickerDialog(context, { _, y, m, d -> viewModel.onPickupDateSelected(y, m + 1, d) },
                        state.pickupYear ?: min.get(Calendar.YEAR), (state.pickupMonth ?: (min.get(Calendar.MONTH) + 1)) - 1,
                        state.pickupDay ?: min.get(Calendar.DAY_OF_MONTH)).show()
                }, modifier = Modifier.testTag("pickup_date")) { Text("Fecha") }
                // With no time chosen, the dialog opens at 10:00 in 24-hour format.
                OutlinedButton(onClick = {
                    TimePickerDialog(context, { _, h, min -> viewModel.onPickupTimeSelected(h, min) },
                        state.pickupHour ?: 10, state.pickupMinute ?: 0, true).show()
                }, modifier = Modifier.testTag("pickup_time")) { Text("Hora") }
            }
            state.pickupError?.let { Text(it, color = MaterialTheme.colorScheme.error, modifier = Modifier.testTag("pickup_error")) }
        }

        OutlinedTextField(
            value = state.customerNote,
            onValueChange = viewModel::onCustomerNoteChanged,
            label = { Text("Nota para el pedido (opcional)") },
            modifier = Modifier.fillMaxWidth()
        )
        TotalRow("Subtotal", cart.subtotal)
        if (cart.discount > 0) TotalRow("Descuento", -cart.discount)
        // Uses the selected method's total, falling back to the cart's shipping. The total is
        // worked out here: subtotal 50, discount 5 and shipping 4.5 give "$49.50".
        val shipping = state.shippingMethods.firstOrNull { it.id == state.selectedShippingMethodId }?.total ?: cart.shipping
        TotalRow("Envío", shipping)
        TotalRow("Total", cart.subtotal - cart.discount + shipping)
        state.checkoutError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        // Null Zelle instructions pass a null JSON. Errors are shown in a snackbar through the
        // screen's scope, and the button stays disabled until the state allows checkout.
        Button(
            onClick = {
                viewModel.onCheckout(
                    onSuccessCOD = onOrderPlaced,
                    onLaunchWebView = onPayOnline,
                    onNavigateToZelle = { id, instructions ->
                        val json = instructions?.let { NetworkClient.moshi.adapter(PaymentInstructions::class.java).toJson(it) }
                        onPayWithZelle(id, json)
                    },
                    onError = { message -> scope.launch { showErrorSnackbar(snackbarHostState, message) } }
                )
            },
            enabled = state.canCheckout,
            modifier = Modifier.fillMaxWidth().testTag("checkout_place_order")
        ) { Text(if (state.isProcessingCheckout) "Procesando..." else "Realizar pedido") }
    }
}

/**
 * The row and the radio button share one onClick, so a tap anywhere on the row selects it.
 */
@Composable
private fun Choice(title: String, subtitle: String?, selected: Boolean, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().selectable(selected = selected, onClick = onClick).padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        RadioButton(selected = selected, onClick = onClick)
        Column {
            Text(title)
            subtitle?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
        }
    }
}
