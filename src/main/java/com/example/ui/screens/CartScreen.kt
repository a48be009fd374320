/*
 * Shows the signed-in user's cart from the cart repository's state flow and lets the user change
 * quantities, remove items, apply or remove coupons, clear the cart and go to checkout. Quantity
 * edits and removals go through handler helpers that share two maps keyed by item key: one of
 * pending coroutine jobs and one of quantities not yet confirmed. The rows show the pending
 * quantity over the server's. Coupon calls return a Result, which becomes a snackbar on success or
 * failure. Totals are printed with money, which uses US number formatting.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.example.data.api.NetworkClient
import com.example.data.repository.AppRepositories
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Prices as the shop shows them: "$12.50". */
fun money(value: Double): String = "$" + String.format(Locale.US, "%.2f", value)

/**
 * Signed-out users get only a login prompt; an empty cart gets only a message.
 */
@Composable
fun CartScreen(
    snackbarHostState: SnackbarHostState,
    onCheckout: () -> Unit,
    onLogin: () -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val cart by AppRepositories.cartRepository.cart.collectAsState()
    val loggedIn by NetworkClient.sessionManager.isLoggedIn.collectAsState()
    // A plain map, because the UI never reads it. Changes to pendingQuantities, a snapshot map,
    // recompose the rows that read it.
    val debounceJobs = remember { mutableMapOf<String, Job>() }
    val pendingQuantities = remember { mutableStateMapOf<String, Int>() }
    var coupon by remember { mutableStateOf("") }

    // Keyed on loggedIn, so the cart is fetched again each time the user becomes logged in.
    // Logging out fetches nothing.
    LaunchedEffect(loggedIn) { if (loggedIn) AppRepositories.cartRepository.getCart() }

    if (!loggedIn) {
        Column(Modifier.fillMaxSize().padding(24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text("Inicia sesión para ver tu carrito.")
            Button(onClick = onLogin) { Text("Iniciar sesión") }
        }
        return
    }
    if (cart.items.isEmpty()) {
        Text("Tu carrito está vacío", modifier = Modifier.padding(24.dp).testTag("cart_empty"))
        return
    }
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp).testTag("cart_screen"),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // A pending value wins over the server value. If an item has quantity 2 and the user taps
        // + twice, the row shows 4, and the next tap sends 5.
        cart.items.forEach { item ->
            val quantity = pendingQuantities[item.key] ?: item.quantity
            // Built on every recomposition for each item, capturing the current item and the
            // shared maps.
            val onQuantity = quantityChangeHandler(context, debounceJobs, item, pendingQuantities, scope, snackbarHostState)
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                AsyncImage(model = item.image, contentDescription = item.name, modifier = Modifier.size(48.dp))
                Column(Modifier.weight(1f)) {
                    Text(item.name, style = MaterialTheme.typography.bodyLarge)
                    Text(money(item.price), style = MaterialTheme.typography.bodySmall)
                }
                // Both buttons compute from the displayed quantity, so - on 1 passes 0 to the
                // handler.
                OutlinedButton(onClick = { onQuantity(quantity - 1) }, modifier = Modifier.testTag("cart_minus_${item.key}")) { Text("-") }
                Text("$quantity", modifier = Modifier.testTag("cart_qty_${item.key}"))
                OutlinedButton(onClick = { onQuantity(quantity + 1) }, modifier = Modifier.testTag("cart_plus_${item.key}")) { Text("+") }
            }
            TextButton(
                onClick = removeItemHandler(context, debounceJobs, item, pendingQuantities, scope, snackbarHostState),
                modifier = Modifier.testTag("cart_remove_${item.key}")
            ) { Text("Eliminar") }
            HorizontalDivider()
        }
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedTextField(
                value = coupon,
                onValueChange = { coupon = it },
                label = { Text("Cupón") },
                singleLine = true,
                modifier = Modifier.weight(1f).testTag("cart_coupon")
            )
            // The code is sent as typed, without trimming. The field is cleared only on success,
            // and a failure without a message falls back to a fixed text.
            Button(onClick = {
                scope.launch {
                    AppRepositories.cartRepository.applyCoupon(coupon)
                        .onSuccess { coupon = ""; snackbarHostState.showSnackbar("Cupón aplicado") }
                        .onFailure { showErrorSnackbar(snackbarHostState, it.message ?: "No se pudo aplicar el cupón") }
                }
            }, enabled = coupon.isNotBlank()) { Text("Aplicar") }
        }
        // Each applied coupon gets its own remove action, which sends that code to the repository.
        cart.coupons.forEach { code ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Cupón $code", modifier = Modifier.weight(1f))
                TextButton(onClick = {
                    scope.launch {
                        AppRepositories.cartRepository.removeCoupon(code)
                            .onSuccess { snackbarHostState.showSnackbar("Cupón eliminado") }
                            .onFailure { showErrorSnackbar(snackbarHostState, it.message ?: "No se pudo quitar el cupón") }
                    }
                }) { Text("Quitar") }
            }
        }
        // Discount and shipping rows appear only when their values are above zero. The discount is
        // negated, so 5.0 prints as "$-5.00". The total is the cart's own figure, not a local sum.
        TotalRow("Subtotal", cart.subtotal)
        if (cart.discount > 0) TotalRow("Descuento", -cart.discount)
        if (cart.shipping > 0) TotalRow("Envío", cart.shipping)
        TotalRow("Total", cart.total, tag = "cart_total")
        Button(onClick = onCheckout, modifier = Modifier.fillMaxWidth().testTag("cart_checkout")) { Text("Finalizar compra") }
        // Passes the shared maps so the clear helper can work with pending jobs and quantities
        // too.
        TextButton(onClick = { scope.launch { clearCartAndNotify(debounceJobs, pendingQuantities, snackbarHostState) } }) {
            Text("Vaciar carrito")
        }
    }
}

/**
 * money turns 12.5 into "$12.50" and -5.0 into "$-5.00". The test tag is added only when one is
 * given.
 */
@Composable
fun TotalRow(label: String, value: Double, tag: String? = null) {
    Row(Modifier.fillMaxWidth()) {
        Text(label, modifier = Modifier.weight(1f))
        Text(money(value), style = MaterialTheme.typography.titleSmall, modifier = if (tag != null) Modifier.testTag(tag) else Modifier)
    }
}
