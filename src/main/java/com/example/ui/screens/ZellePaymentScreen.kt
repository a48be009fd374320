/*
 * Shows how to pay one order by Zelle and lets the user send a confirmation number or ask for help
 * on WhatsApp. The instructions come from the route argument or else from the order repository,
 * and the order is fetched once per orderId. Both sit in remembered states that the submit paths
 * replace with fresher data. The confirmation form gives way to the sent number once the order
 * reports zelleConfirmed. The WhatsApp button must first open a chat before the request is
 * recorded through submitWhatsappRequest.
 */
package com.example.ui.screens

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Base64
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.example.data.api.NetworkClient
import com.example.data.dto.OrderDto
import com.example.data.dto.PaymentInstructions
import com.example.data.repository.AppRepositories
import kotlinx.coroutines.launch

@Composable
fun ZellePaymentScreen(
    orderId: Long,
    instructionsArg: String?,
    snackbarHostState: SnackbarHostState,
    onViewOrder: (Long) -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The remember block runs only when the screen first enters composition, so decoding and the
    // repository lookup are not repeated on recomposition.
    val instructionsState = remember {
        // The route's instructions (URL-safe Base64 JSON) first, else the ones cached at checkout.
        val fromRoute = instructionsArg?.let { encoded ->
            runCatching {
                val json = String(Base64.decode(encoded, Base64.URL_SAFE or Base64.NO_WRAP))
                NetworkClient.moshi.adapter(PaymentInstructions::class.java).fromJson(json)
            }.getOrNull()
        }
        // The result may still be null, and the screen then shows that the instructions are
        // unavailable.
        mutableStateOf(fromRoute ?: AppRepositories.orderRepository.getZelleInstructions(orderId))
    }
    // Stays null until getOrder succeeds; the screen works from the instructions alone until then.
    val loadedOrderState = remember { mutableStateOf<OrderDto?>(null) }
    // Disables the WhatsApp button; it is set true only after a chat opens and is handed to
    // submitWhatsappRequest with the two states it may update.
    val isWhatsappSubmitting = remember { mutableStateOf(false) }
    val isCopied = remember { mutableStateOf(false) }
    var confirmation by remember { mutableStateOf("") }
    var isSending by remember { mutableStateOf(false) }
    // Set only after a failed open and never cleared in this function, so every later failure,
    // even after a success, shows the retry wording.
    var openFailedBefore by remember { mutableStateOf(false) }

    // Keyed on orderId so a different order is fetched again; only onSuccess is handled, so a
    // failure leaves the state unchanged.
    LaunchedEffect(orderId) { AppRepositories.orderRepository.getOrder(orderId).onSuccess { loadedOrderState.value = it } }
    // The effect restarts each time the flag changes and calls resetCopiedFlag only when it has
    // turned true.
    LaunchedEffect(isCopied.value) { if (isCopied.value) resetCopiedFlag(isCopied) }

    val instructions = instructionsState.value
    val order = loadedOrderState.value
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp).testTag("zelle_screen"),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // The title prefers the instructions' order number over the raw id.
        Text("Paga tu pedido #${instructions?.orderNumber ?: orderId} con Zelle", style = MaterialTheme.typography.titleLarge)
        if (instructions == null) {
            Text("Las instrucciones de pago no están disponibles. Contáctanos para completar el pago.")
        } else {
            // Amounts of 0 or less fall through to the order's effectiveTotal, then to 0.0. For
            // example, an amount of 0.0 with effectiveTotal 25.5 shows money(25.5).
            Text("Importe: ${money(instructions.amount.takeIf { it > 0 } ?: order?.effectiveTotal ?: 0.0)}")
            // Only the fields that are present get a row, in the order holder, email, phone. Each
            // copy button puts just that value on the clipboard, labelled with its field name.
            listOfNotNull(
                instructions.accountName?.let { "Titular" to it },
                instructions.email?.let { "Email" to it },
                instructions.phone?.let { "Teléfono" to it }
            ).forEach { (label, value) ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("$label: $value", modifier = Modifier.weight(1f))
                    TextButton(onClick = {
                        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        clipboard.setPrimaryClip(ClipData.newPlainText(label, value))
                        isCopied.value = true
                    }) { Text("Copiar") }
                }
            }
            if (isCopied.value) Text("Copiado", color = MaterialTheme.colorScheme.primary)
            instructions.note?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
        }
        // Comparing with true treats an order that has not loaded yet as unconfirmed, so the form
        // shows until the order says otherwise.
        if (order?.zelleConfirmed == true) {
            Text("Confirmación enviada: ${order.zelleConfirmationNumber.orEmpty()}", modifier = Modifier.testTag("zelle_confirmed"))
        } else {
            OutlinedTextField(
                value = confirmation,
                onValueChange = { confirmation = it },
                label = { Text("Número de confirmación de Zelle") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth().testTag("zelle_confirmation")
            )
            // Sending runs in the composition's coroutine scope, and the button stays disabled
            // while isSending is true.
            Button(
                onClick = {
                    scope.launch {
                        isSending = true
                        // The number is trimmed before sending; an empty field is still sent as an
                        // empty string.
                        AppRepositories.orderRepository.submitZelleConfirmation(orderId, confirmation.trim())
                            .onSuccess { result ->
                                loadedOrderState.value = result.order
                                AppRepositories.notificationHelper.showZelleConfirmationSentNotification(
                                    orderId, result.order.number.ifBlank { orderId.toString() }
                                )
                                // isSending is cleared before showSnackbar because showSnackbar
                                // suspends until the snackbar goes away; clearing it afterwards
                                // would keep the button disabled that long.
                                isSending = false
                                snackbarHostState.showSnackbar(result.message.ifBlank { "Confirmación enviada" })
                            }
                            .onFailure {
                                isSending = false
                                showErrorSnackbar(snackbarHostState, it.message ?: "No se pudo enviar la confirmación")
                            }
                    }
                },
                enabled = !isSending,
                modifier = Modifier.fillMaxWidth().testTag("zelle_submit")
            ) { Text("Enviar confirmación") }
        }
        // The instructions' count wins even when it is 0, since ?: skips only null; the order's
        // WhatsApp count is used only when the instructions or their count are null.
        val requests = instructions?.whatsappRequestedCount ?: order?.zelleWhatsapp?.count ?: 0
        if (requests > 0) Text("Solicitudes por WhatsApp: $requests", modifier = Modifier.testTag("zelle_whatsapp_count"))
        OutlinedButton(
            onClick = {
                scope.launch {
                    // Keeps digits only, so "+1 (234) 56" becomes "123456"; a value with no digits
                    // ends up blank and is treated as not configured.
                    val number = instructions?.whatsappNumber?.filter { it.isDigit() }
                    if (number.isNullOrBlank()) {
                        showZelleNotConfiguredSnackbar(snackbarHostState, context)
                        return@launch
                    }
                    // The message is URL-encoded once and reused in both URIs.
                    val text = Uri.encode("Hola, necesito ayuda con el pago Zelle del pedido #$orderId")
                    val opened = openWhatsapp(context, Intent(Intent.ACTION_VIEW, Uri.parse("whatsapp://send?phone=$number&text=$text")))
                        || openWhatsapp(context, Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/$number?text=$text")))
                    if (!opened) {
                        // A second failed try gets the retry wording.
                        if (openFailedBefore) showZelleWhatsappOpenErrorSnackbarRetry(snackbarHostState, context)
                        else showZelleWhatsappOpenErrorSnackbar(snackbarHostState, context)
                        openFailedBefore = true
                        return@launch
                    }
                    // The request is recorded only after a chat has opened.
                    isWhatsappSubmitting.value = true
                    submitWhatsappRequest(orderId, isWhatsappSubmitting, snackbarHostState, context, instructionsState, loadedOrderState)
                }
            },
            enabled = !isWhatsappSubmitting.value,
            modifier = Modifier.fillMaxWidth().testTag("zelle_whatsapp")
        ) { Text("Pedir ayuda por WhatsApp") }
        TextButton(onClick = { onViewOrder(orderId) }) { Text("Ver pedido") }
    }
}

/** Starts the chat; false when no app can open it. */
private fun openWhatsapp(context: Context, intent: Intent): Boolean = try {
    // addFlags changes the passed intent itself and returns it, so startActivity gets the flagged
    // intent.
    context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    true
} catch (e: ActivityNotFoundException) {
    false
}
