/*
 * Drives the checkout screen. It gathers the user, cart, recipients (destinatarios), payment
 * gateways and shipping methods into one CheckoutUiState, keeps the chosen shipping method applied
 * to the server cart, then submits the order and hands control to the matching callback. Every
 * mutation goes through updateState on the single _uiState flow, which the UI observes through
 * uiState. loadCheckoutData must store the cart and recipients before reloadShippingMethods runs,
 * because that method and buildShippingAddress read the current state rather than taking
 * arguments. onCheckout works from a snapshot of the state taken when it is called, and reports
 * its outcome only through the callbacks it receives.
 */
package com.example.ui.screens

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.api.NetworkClient
import com.example.data.dto.AddressDto
import com.example.data.dto.CheckoutRequest
import com.example.data.dto.PaymentInstructions
import com.example.data.dto.ShippingLineRequest
import com.example.data.dto.ShippingMethodDto
import com.example.data.repository.AppRepositories
import com.example.data.repository.AuthRepository
import com.example.data.repository.CartRepository
import com.example.data.repository.DestinatariosRepository
import com.example.data.repository.OrderRepository
import com.example.data.repository.PaymentRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * ViewModel de checkout.
 *
 * Flujo:
 * 1. Carga usuario, carrito, destinatarios, pasarelas de pago y métodos de envío
 * 2. User selects shipping method → se aplica al carrito (para calcular envío)
 * 3. User selects payment gateway
 * 4. onCheckout() → crea el pedido
 */
class CheckoutViewModel(
    internal val cartRepo: CartRepository = AppRepositories.cartRepository,
    private val destinatariosRepo: DestinatariosRepository = AppRepositories.destinatariosRepository,
    private val paymentRepo: PaymentRepository = AppRepositories.paymentRepository,
    private val orderRepo: OrderRepository = AppRepositories.orderRepository,
    internal val userRepo: AuthRepository = AppRepositories.authRepository
) : ViewModel() {

    /**
     * Starts with isLoading = true so the screen can show a loading state before the init
     * coroutine has fetched anything. It is internal rather than private, so other code in the
     * same module can also write to it.
     */
    internal val _uiState = MutableStateFlow(CheckoutUiState(isLoading = true))
    val uiState: StateFlow<CheckoutUiState> = _uiState.asStateFlow()

    /**
     * The collector runs concurrently with the initial load on viewModelScope, and both stop when
     * the view model is cleared.
     */
    init {
        loadCheckoutData()
        viewModelScope.launch {
            // Refrescar la lista de destinatarios cada vez que el repositorio avisa de cambios.
            destinatariosRepo.destinatariosUpdated.collect(CheckoutRefreshCollector(this@CheckoutViewModel))
        }
    }

    /**
     * MutableStateFlow.update applies the transform in a compare-and-set loop, so under concurrent
     * writers the lambda may run more than once. Transforms passed here should only build a new
     * copy from the receiver and have no side effects.
     */
    private fun updateState(transform: CheckoutUiState.() -> CheckoutUiState) {
        _uiState.update { it.transform() }
    }

    /**
     * This keeps the current selection if it still exists, and reloads shipping methods only when
     * the selected recipient changes.
     */
    internal fun refreshDestinatarios() {
        // The list is refetched on every call. A failed fetch yields an empty list, which clears
        // both the recipients and the selection.
        viewModelScope.launch {
            val destList = destinatariosRepo.getDestinatarios().getOrNull()?.destinatarios ?: emptyList()
            // Read before the update so the check at the end can tell whether the selection
            // actually changed.
            val previousId = _uiState.value.selectedDestinatarioId
            updateState {
                // Si el selectedDestinatarioId actual sigue existiendo, lo respetamos. Si no,
                // caemos al principal del backend o al primero disponible.
                val adjustedId = when {
                    // Example: the current id is 7 and the new list holds ids 3 and 5, with 5
                    // marked esPrincipal. Since 7 is gone, 5 is chosen. If neither were principal,
                    // 3 would be chosen as the first entry, and an empty list gives null.
                    selectedDestinatarioId != null && destList.any { it.id == selectedDestinatarioId } ->
                        selectedDestinatarioId
                    destList.any { it.esPrincipal } -> destList.first { it.esPrincipal }.id
                    destList.isNotEmpty() -> destList.first().id
                    else -> null
                }
                copy(
                    destinatarios = destList,
                    selectedDestinatarioId = adjustedId
                )
            }
            // The reload is skipped when the id is unchanged, so editing the address of the
            // recipient already selected does not trigger a new lookup. When the list became empty
            // the id turns null, and the reload then uses the profile branch of
            // buildShippingAddress.
            if (_uiState.value.selectedDestinatarioId != previousId) reloadShippingMethods()
        }
    }

    // ── Carga inicial ───────────────────────────────────────────────────────────

    fun loadCheckoutData() {
        // The steps run one after another inside this coroutine, each awaiting its repository
        // call. A failing step becomes null or an empty list instead of aborting the load.
        viewModelScope.launch {
            updateState { copy(isLoading = true, checkoutError = null) }

            // 1. Usuario (para datos de facturación)
            val cachedUser = NetworkClient.sessionManager.currentUser.value
            // Prefers a fresh server copy of the user. If that fails it falls back to the
            // session's cached user and then to the user already in the state, so a retry never
            // blanks a previously known user.
            val me = userRepo.me().getOrNull() ?: cachedUser ?: _uiState.value.user

            // 2. Carrito
            val cartResult = cartRepo.getCart()
            // A failed cart fetch leaves cart null. Shipping methods are then cleared instead of
            // loaded, and validatePickup returns null.
            val cart = cartResult.getOrNull()

            // 3. Destinatarios
            val destResult = destinatariosRepo.getDestinatarios()
            val destList = destResult.getOrNull()?.destinatarios ?: emptyList()

            // Same rule as refreshDestinatarios without a previous selection: the first
            // esPrincipal recipient, otherwise the first in the list, otherwise null. A full
            // reload therefore discards any recipient the user picked earlier.
            val initialDestId = when {
                destList.any { it.esPrincipal } -> destList.first { it.esPrincipal }.id
                destList.isNotEmpty() -> destList.first().id
                else -> null
            }

            // 4. Pasarelas de pago
            val gateways = paymentRepo.getGateways().getOrNull() ?: emptyList()
            // The first gateway returned is preselected. With no gateways the payment selection is
            // null.
            val initialGatewayId = gateways.firstOrNull()?.id

            // Pre-cargar la fecha de recogida mínima si el carrito lo requiere
            val prefilledPickup: java.util.Calendar? =
                if (cart?.requiresPickup == true) {
                    // The proposed pickup is now plus the cart's minimum lead time, with seconds
                    // and milliseconds zeroed. Example: at 10:20:45 with effectiveMinPickupHours =
                    // 24 this gives 10:20:00 on the next day. Calendar rolls the day, month and
                    // year over as needed.
                    java.util.Calendar.getInstance().apply {
                        add(java.util.Calendar.HOUR_OF_DAY, cart.effectiveMinPickupHours)
                        set(java.util.Calendar.SECOND, 0)
                        set(java.util.Calendar.MILLISECOND, 0)
                    }
                } else null

            // Actualizar con todos los datos antes de cargar los métodos de envío
            _uiState.update {
                // Each pickup field is written as `it.pickupX ?: prefilled`, so a value the user
                // already chose survives a reload and only empty fields are prefilled.
                // Calendar.MONTH is zero-based, hence plus(1): the state stores months as 1 to 12,
                // and validatePickup subtracts 1 again.
                it.copy(
                    cart = cart,
                    destinatarios = destList,
                    selectedDestinatarioId = initialDestId,
                    user = me,
                    paymentGateways = gateways,
                    selectedPaymentMethod = initialGatewayId,
                    pickupYear = it.pickupYear ?: prefilledPickup?.get(java.util.Calendar.YEAR),
                    pickupMonth = it.pickupMonth ?: prefilledPickup?.get(java.util.Calendar.MONTH)?.plus(1),
                    pickupDay = it.pickupDay ?: prefilledPickup?.get(java.util.Calendar.DAY_OF_MONTH),
                    pickupHour = it.pickupHour ?: prefilledPickup?.get(java.util.Calendar.HOUR_OF_DAY),
                    pickupMinute = it.pickupMinute ?: prefilledPickup?.get(java.util.Calendar.MINUTE)
                )
            }

            // 5. Métodos de envío — solo si hay items
            if (cart != null && cart.items.isNotEmpty()) {
                // Runs only after the update above, because reloadShippingMethods reads the cart
                // and the selected recipient from _uiState rather than from these locals. It
                // suspends until the list is fetched and a method is applied, or every method has
                // failed, so isLoading stays true during that time.
                reloadShippingMethods()
            } else {
                // Carrito vacío: no cargar métodos de envío
                updateState {
                    // This branch also covers cart == null after a failed fetch, so stale methods
                    // from an earlier load are cleared either way.
                    copy(
                        shippingMethods = emptyList(),
                        selectedShippingMethodId = null,
                        shippingMethodsRefreshing = false
                    )
                }
            }

            // Marcar como completamente cargado
            updateState { copy(isLoading = false) }
        }
    }

    // ── Acciones de usuario ─────────────────────────────────────────────────────

    fun onDestinatarioSelected(destinatarioId: Long?) {
        // Runs selectDestinatario on viewModelScope with this view model as its argument, so the
        // caller returns immediately.
        viewModelScope.launch {
            selectDestinatario(this@CheckoutViewModel, destinatarioId)
        }
    }

    fun onShippingMethodSelected(methodId: String) {
        viewModelScope.launch {
            // The chosen id shows as selected, and any earlier error is cleared, before the server
            // answers. On failure the selection becomes null rather than returning to the previous
            // method.
            updateState { copy(selectedShippingMethodId = methodId, shippingMethodsError = null) }

            // Unlike the automatic reload, a manual choice does not fall back to another method
            // when the server rejects it.
            val result = cartRepo.setShippingMethod(methodId)
            result.onSuccess { cart ->
                Log.d("CheckoutVM", "Método $methodId seleccionado: shipping=${cart.shipping}, total=${cart.total}")
                // The server's chosenShippingMethodId wins over the requested id when present, so
                // the UI shows what the cart actually holds. The returned cart also carries the
                // recalculated shipping and total.
                updateState {
                    copy(
                        cart = cart,
                        selectedShippingMethodId = cart.chosenShippingMethodId ?: methodId,
                        shippingMethodsError = null
                    )
                }
            }
            result.onFailure { e ->
                Log.e("CheckoutVM", "Error al aplicar método de envío $methodId: ${e.message}", e)
                updateState {
                    copy(
                        selectedShippingMethodId = null,
                        shippingMethodsError = e.message ?: "El método de envío seleccionado no está disponible para esta dirección"
                    )
                }
            }
        }
    }

    fun onPaymentMethodSelected(gatewayId: String) {
        // Only local state changes here. The gateway reaches the server as paymentMethod in
        // onCheckout.
        updateState { copy(selectedPaymentMethod = gatewayId) }
    }

    fun onCustomerNoteChanged(note: String) {
        // Longer notes are silently truncated. For example, a 600-character paste keeps only its
        // first 500 characters.
        updateState { copy(customerNote = note.take(500)) }
    }

    fun onPickupDateSelected(year: Int, month: Int, day: Int) {
        updateState {
            // Validation runs on the merged copy, not on the receiver, so the error reflects the
            // new date combined with any time already chosen. month is expected 1-based (1 =
            // January) because validatePickup subtracts 1.
            val updated = copy(
                pickupYear = year,
                pickupMonth = month,
                pickupDay = day
            )
            updated.copy(pickupError = validatePickup(updated))
        }
    }

    fun onPickupTimeSelected(hour: Int, minute: Int) {
        updateState {
            // The error is recomputed from the state that includes the new hour and minute. Until
            // a date is also set, validatePickup returns the select-date message.
            val updated = copy(
                pickupHour = hour,
                pickupMinute = minute
            )
            updated.copy(pickupError = validatePickup(updated))
        }
    }

    /** Valida el pickup localmente; retorna mensaje de error o null si es válido o no requerido */
    fun validatePickup(state: CheckoutUiState): String? {
        // Returns null both when the pickup is valid and when it does not apply (no cart, or no
        // pickup needed), so callers cannot tell those cases apart. Missing date parts are
        // reported before missing time parts.
        val cart = state.cart ?: return null
        if (!cart.requiresPickup) return null
        val y = state.pickupYear ?: return "Selecciona la fecha de recogida"
        val mo = state.pickupMonth ?: return "Selecciona la fecha de recogida"
        val d = state.pickupDay ?: return "Selecciona la fecha de recogida"
        val h = state.pickupHour ?: return "Selecciona la hora de recogida"
        val mi = state.pickupMinute ?: return "Selecciona la hora de recogida"
        // Every field down to milliseconds is overwritten, so only the default time zone carries
        // over from getInstance. Calendar is lenient by default, so an impossible day such as 31
        // in a 30-day month rolls into the next month.
        val selected = java.util.Calendar.getInstance().apply {
            set(java.util.Calendar.YEAR, y)
            set(java.util.Calendar.MONTH, mo - 1)
            set(java.util.Calendar.DAY_OF_MONTH, d)
            set(java.util.Calendar.HOUR_OF_DAY, h)
            set(java.util.Calendar.MINUTE, mi)
            set(java.util.Calendar.SECOND, 0)
            set(java.util.Calendar.MILLISECOND, 0)
        }
        val minHours = cart.effectiveMinPickupHours
        // The selected instant must not be earlier than state.getMinPickupMillis(); an exactly
        // equal instant passes. minHours only feeds the message text.
        if (selected.timeInMillis < state.getMinPickupMillis()) {
            val minDateStr = state.getFormattedMinPickupDisplay()
            return "La fecha de recogida debe ser al menos $minHours horas posterior a la fecha del pedido (a partir de $minDateStr)."
        }
        return null
    }

    fun retryShippingMethods() {
        // Entry point for a retry action. It runs the suspend reload on viewModelScope.
        viewModelScope.launch {
            reloadShippingMethods()
        }
    }

    /**
     * Carga los métodos de envío para la dirección actual.
     * Si aplicar el método seleccionado en el servidor falla, intenta automáticamente
     * con el siguiente método disponible.
     */
    internal suspend fun reloadShippingMethods() {
        // The emptiness check reads the current state, so the latest cart must already be stored
        // there.
        if (_uiState.value.isEmptyCart) {
            updateState {
                copy(
                    shippingMethods = emptyList(),
                    selectedShippingMethodId = null,
                    shippingMethodsRefreshing = false
                )
            }
            return
        }

        // Set only after the empty-cart check. Each of the four exits below resets it to false,
        // including the error paths.
        updateState { copy(shippingMethodsRefreshing = true) }

        // A null address occurs only when a recipient id is selected but cannot be found locally
        // or on the server. The profile branch always produces an address.
        val address = buildShippingAddress()
        if (address == null) {
            updateState {
                copy(
                    shippingMethods = emptyList(),
                    selectedShippingMethodId = null,
                    shippingMethodsRefreshing = false,
                    shippingMethodsError = "No se pudo determinar la dirección de envío"
                )
            }
            return
        }

        Log.d("CheckoutVM", "Cargando métodos para dirección: country=${address.country}, state=${address.state}, city=${address.city}, postcode=${address.postcode}")

        // Los campos vacíos se envían como null.
        val stateParam = address.state.takeIf { it.isNotBlank() }
        val cityParam = address.city.takeIf { it.isNotBlank() }
        val postcodeParam = address.postcode.takeIf { it.isNotBlank() }

        val result = paymentRepo.getShippingMethods(
            country = address.country,
            state = stateParam,
            city = cityParam,
            postcode = postcodeParam
        )

        // Result.onSuccess and onFailure are inline, so the `return` below exits
        // reloadShippingMethods itself, not just the lambda.
        result.onSuccess { methods ->
            Log.d("CheckoutVM", "Métodos recibidos: ${methods.size}")
            methods.forEach { Log.d("CheckoutVM", "  - ${it.id} (${it.label})") }

            // An empty list is shown as an error with no selection, even though the request itself
            // succeeded.
            if (methods.isEmpty()) {
                updateState {
                    copy(
                        shippingMethods = emptyList(),
                        selectedShippingMethodId = null,
                        shippingMethodsRefreshing = false,
                        shippingMethodsError = "No hay métodos de envío disponibles para esta dirección."
                    )
                }
                return
            }

            // Elegir el método a preseleccionar: usar el que ya venga en el carrito si es válido,
            // si no, el primero disponible.
            val currentChosen = _uiState.value.cart?.chosenShippingMethodId
            // Keeps the method the server cart already holds when it is among the new options,
            // otherwise takes the first option. Example: cart holds "b" and the methods are [a,
            // b], so "b" is kept. After an address change that offers only [a, c], "a" is chosen.
            // The local selectedShippingMethodId is not consulted.
            val methodToTry = if (currentChosen != null && methods.any { it.id == currentChosen }) {
                currentChosen
            } else {
                methods.first().id
            }

            Log.d("CheckoutVM", "Método preseleccionado: $methodToTry de ${methods.size} disponibles")

            // Primero, establecer la lista de métodos y el seleccionado visualmente.
            updateState {
                // The list is shown and the spinner stopped before the server apply finishes, so
                // the options render while the cart total is still being recalculated.
                copy(
                    shippingMethods = methods,
                    shippingMethodsRefreshing = false,
                    shippingMethodsError = null,
                    selectedShippingMethodId = methodToTry
                )
            }

            // Luego aplicar el método en el servidor, con fallback al siguiente disponible.
            applyShippingMethodWithFallback(methodToTry, methods)
        }

        // Any previous list is cleared on failure, so a retry starts with no selection.
        result.onFailure { e ->
            Log.e("CheckoutVM", "Error al cargar métodos: ${e.message}", e)
            updateState {
                copy(
                    shippingMethods = emptyList(),
                    selectedShippingMethodId = null,
                    shippingMethodsRefreshing = false,
                    shippingMethodsError = e.message ?: "Error al cargar métodos de envío"
                )
            }
        }
    }

    /**
     * Intenta aplicar un método de envío. Si falla, prueba el siguiente disponible de la lista.
     */
    private suspend fun applyShippingMethodWithFallback(
        methodToTry: String,
        candidateList: List<ShippingMethodDto>,
        attemptedMethods: MutableSet<String> = mutableSetOf()
    ) {
        // The set is shared by all recursive calls and records every id already sent. Each call
        // adds one new id, which bounds the recursion to the number of distinct candidates, plus
        // one when methodToTry is not in the list.
        attemptedMethods.add(methodToTry)

        // Marcar el método en la UI antes de llamar al servidor
        updateState { copy(selectedShippingMethodId = methodToTry, shippingMethodsError = null) }

        val applyResult = cartRepo.setShippingMethod(methodToTry)
        // On success the server cart replaces the local one and its chosen id wins, as in
        // onShippingMethodSelected.
        applyResult.onSuccess { cart ->
            Log.d("CheckoutVM", "Respuesta POST /cart/shipping-method: shipping=${cart.shipping}, total=${cart.total}")
            updateState {
                copy(
                    cart = cart,
                    selectedShippingMethodId = cart.chosenShippingMethodId ?: methodToTry,
                    shippingMethodsError = null
                )
            }
        }
        applyResult.onFailure { e ->
            Log.e("CheckoutVM", "Fallo al aplicar método de envío $methodToTry: ${e.message}", e)
            // Clearing the selection before the next try means that if every candidate fails, the
            // UI ends with no method selected.
            updateState { copy(selectedShippingMethodId = null) } // Quitar la selección antes del fallback

            // Intentar con el siguiente método que no haya sido probado
            val nextMethod = candidateList.firstOrNull { it.id !in attemptedMethods }
            if (nextMethod != null) {
                Log.d("CheckoutVM", "Intentando con el siguiente método de envío disponible: ${nextMethod.id}")
                applyShippingMethodWithFallback(nextMethod.id, candidateList, attemptedMethods)
            } else {
                updateState {
                    copy(
                        selectedShippingMethodId = null,
                        shippingMethodsError = e.message ?: "El método de envío seleccionado no está disponible para esta dirección"
                    )
                }
            }
        }
    }

    /**
     * Picks one of two sources, depending on whether a recipient is selected: the recipient's
     * address or the user's profile. With an id set there is no fallback to the profile, so an id
     * that matches no recipient yields null.
     */
    private suspend fun buildShippingAddress(): ShippingAddress? {
        val destinatarioId = _uiState.value.selectedDestinatarioId
        if (destinatarioId != null) {
            // The in-memory list is searched first, and the repository is called only when the id
            // is not found there.
            val destinatario = _uiState.value.destinatarios.firstOrNull { it.id == destinatarioId }
                ?: destinatariosRepo.getDestinatario(destinatarioId).getOrNull()
            if (destinatario != null) {
                // Display names are preferred over the raw fields. For example, an empty
                // provinciaNombre falls back to provincia.
                val stateRaw = destinatario.provinciaNombre.ifBlank { destinatario.provincia }
                val cityRaw = destinatario.municipioNombre.ifBlank { destinatario.municipio }
                // Recipient addresses always use the fixed country code "CU"; no country field is
                // read from the recipient.
                return ShippingAddress(
                    country = "CU",
                    state = stateRaw,
                    city = cityRaw,
                    postcode = destinatario.codigoPostal
                )
            }
            return null
        }

        // Fallback: usar los datos que el cliente ya completó en su perfil.
        // Varias fuentes posibles: `user.billing`, `user.shipping` (objetos) y campos aplanados
        // en raíz (`state`, `city`, `postcode`, `country`). Probamos todas antes de rendirnos.
        val cachedUser = _uiState.value.user
            ?: NetworkClient.sessionManager.currentUser.value
            ?: userRepo.me().getOrNull()

        // The user comes from state first, then the session cache, then a fresh server call. If
        // all are null, every candidate below ends up "" and the country becomes "CU".
        val billing = cachedUser?.billing
        val shipping = cachedUser?.shipping

        // `.orEmpty()` binds to the last source in the chain, which still makes the whole
        // expression a non-null String: the first non-blank trimmed value wins, else "". Example:
        // billing.state "  " and a root state " North " give "North".
        val stateCandidate = billing?.state.nonBlankTrimmed()
            ?: cachedUser?.state.nonBlankTrimmed()
            ?: shipping?.state.nonBlankTrimmed()
            ?: cachedUser?.billingState.nonBlankTrimmed()
            .orEmpty()

        val cityCandidate = billing?.city.nonBlankTrimmed()
            ?: cachedUser?.city.nonBlankTrimmed()
            ?: shipping?.city.nonBlankTrimmed()
            ?: cachedUser?.billingCity.nonBlankTrimmed()
            .orEmpty()

        val postCandidate = billing?.postcode.nonBlankTrimmed()
            ?: cachedUser?.postcode.nonBlankTrimmed()
            ?: shipping?.postcode.nonBlankTrimmed()
            ?: cachedUser?.billingPostcode.nonBlankTrimmed()
            .orEmpty()

        // Unlike the other three fields, country defaults to "CU" instead of "".
        val countryCandidate = billing?.country.nonBlankTrimmed()
            ?: cachedUser?.billingCountry.nonBlankTrimmed()
            ?: shipping?.country.nonBlankTrimmed()
            ?: "CU"

        return ShippingAddress(
            country = countryCandidate,
            state = stateCandidate,
            city = cityCandidate,
            postcode = postCandidate
        )
    }

    // ── Checkout ────────────────────────────────────────────────────────────────

    fun onCheckout(
        onSuccessCOD: (Long) -> Unit,
        onLaunchWebView: (String, Long) -> Unit,
        onNavigateToZelle: (Long, PaymentInstructions?) -> Unit = { _, _ -> },
        onError: (String) -> Unit
    ) {
        // A snapshot: everything below reads this copy. Changes made while the coroutine runs,
        // such as a shipping method applied in the meantime, do not reach the request.
        val state = _uiState.value
        // A blocked checkout returns silently. No callback is invoked and the state is untouched.
        if (!state.canCheckout) return

        viewModelScope.launch {
            // Each early return below, and both result handlers, reset isProcessingCheckout to
            // false.
            updateState { copy(isProcessingCheckout = true, checkoutError = null) }

            // The user is read from the snapshot. The server call happens only when both the
            // snapshot and the session cache lack a user.
            val cachedUser = state.user ?: NetworkClient.sessionManager.currentUser.value ?: userRepo.me().getOrNull()
            // Cada campo de facturación se resuelve a partir de todas las fuentes posibles del
            // usuario (objeto `billing`, campos en raíz, objeto `shipping` y campos `billing*`).
            val billing = cachedUser?.billing
            val shipping = cachedUser?.shipping
            // Names can come from splitting a full name on spaces. Example: name "first middle
            // last" gives first name "first" and last name "middle last". With nothing usable the
            // first name becomes "Cliente" and the last name ".", so neither is ever blank.
            val billingFirstName = billing?.firstName.nonBlankTrimmed()
                ?: cachedUser?.firstName.nonBlankTrimmed()
                ?: cachedUser?.name.firstToken()
                ?: cachedUser?.displayNameField.firstToken()
                ?: cachedUser?.username.nonBlankTrimmed()
                ?: "Cliente"
            val billingLastName = billing?.lastName.nonBlankTrimmed()
                ?: cachedUser?.lastName.nonBlankTrimmed()
                ?: cachedUser?.name.restTokens()
                ?: cachedUser?.displayNameField.restTokens()
                ?: "."
            // Email uses a different order from the other fields: the account email comes before
            // billing.email, and "" is the last resort.
            val billingEmail = cachedUser?.email.nonBlankTrimmed()
                ?: billing?.email.nonBlankTrimmed()
                ?: cachedUser?.billingEmail.nonBlankTrimmed()
                ?: ""
            val billingPhone = billing?.phone.nonBlankTrimmed()
                ?: cachedUser?.phone.nonBlankTrimmed()
                ?: shipping?.phone.nonBlankTrimmed()
                ?: cachedUser?.billingPhone.nonBlankTrimmed()
                ?: ""
            // Both the address1 and the address field are tried on billing, then the root address,
            // then both on shipping, before billingAddress1.
            val billingAddress1 = billing?.address1.nonBlankTrimmed()
                ?: billing?.address.nonBlankTrimmed()
                ?: cachedUser?.address.nonBlankTrimmed()
                ?: shipping?.address1.nonBlankTrimmed()
                ?: shipping?.address.nonBlankTrimmed()
                ?: cachedUser?.billingAddress1.nonBlankTrimmed()
                ?: ""
            val billingAddress2 = billing?.address2.nonBlankTrimmed()
                ?: shipping?.address2.nonBlankTrimmed()
                ?: cachedUser?.billingAddress2.nonBlankTrimmed()
                ?: ""
            val billingCity = billing?.city.nonBlankTrimmed()
                ?: cachedUser?.city.nonBlankTrimmed()
                ?: shipping?.city.nonBlankTrimmed()
                ?: cachedUser?.billingCity.nonBlankTrimmed()
                ?: ""
            val billingState = billing?.state.nonBlankTrimmed()
                ?: cachedUser?.state.nonBlankTrimmed()
                ?: shipping?.state.nonBlankTrimmed()
                ?: cachedUser?.billingState.nonBlankTrimmed()
                ?: ""
            val billingPostcode = billing?.postcode.nonBlankTrimmed()
                ?: cachedUser?.postcode.nonBlankTrimmed()
                ?: shipping?.postcode.nonBlankTrimmed()
                ?: cachedUser?.billingPostcode.nonBlankTrimmed()
                ?: ""
            val billingCountry = billing?.country.nonBlankTrimmed()
                ?: cachedUser?.billingCountry.nonBlankTrimmed()
                ?: shipping?.country.nonBlankTrimmed()
                ?: "CU"
            // `.orEmpty()` binds to the shipping term, so the company resolves to billing, then
            // shipping, then "".
            val billingCompany = billing?.company.nonBlankTrimmed()
                ?: shipping?.company.nonBlankTrimmed()
                .orEmpty()
            // The billing address is always built from profile data and is sent even when a
            // recipient supplies the shipping address.
            val fallbackBilling = AddressDto(
                firstName = billingFirstName,
                lastName = billingLastName,
                email = billingEmail,
                phone = billingPhone,
                address1 = billingAddress1,
                address2 = billingAddress2,
                city = billingCity,
                state = billingState,
                postcode = billingPostcode,
                country = billingCountry,
                company = billingCompany
            )

            // STRICT: Si hay destinatario seleccionado, usar SOLO dirección del destinatario
            // Si no hay destinatario, usar dirección de facturación/usuario como fallback
            val selectedDestinatario = state.selectedDestinatarioId?.let { id ->
                state.destinatarios.firstOrNull { it.id == id } ?: destinatariosRepo.getDestinatario(id).getOrNull()
            }

            // Sin destinatario, el perfil debe tener address1/city/state no vacíos.
            if (selectedDestinatario == null && (billingAddress1.isBlank() || billingCity.isBlank() || billingState.isBlank())) {
                updateState { copy(isProcessingCheckout = false) }
                onError("Para continuar sin destinatario, completa tu dirección de facturación en tu perfil o selecciona un destinatario.")
                return@launch
            }

            // A blank nombre falls back to nombreCompleto and blank apellidos to ".". Email is the
            // only value taken from the user, so it can still be blank or null when no email was
            // resolved.
            val shippingAddressDto: AddressDto = if (selectedDestinatario != null) {
                // STRICT mode: Usar SOLO datos del destinatario
                AddressDto(
                    firstName = selectedDestinatario.nombre.ifBlank { selectedDestinatario.nombreCompleto },
                    lastName = selectedDestinatario.apellidos.ifBlank { "." },
                    email = billingEmail.takeIf { it.isNotBlank() } ?: cachedUser?.email,
                    phone = selectedDestinatario.telefono,
                    address1 = selectedDestinatario.direccion,
                    city = selectedDestinatario.municipioNombre.ifBlank { selectedDestinatario.municipio },
                    state = selectedDestinatario.provinciaNombre.ifBlank { selectedDestinatario.provincia },
                    postcode = selectedDestinatario.codigoPostal,
                    country = "CU"
                )
            } else {
                // Fallback: usar dirección de facturación/usuario si no hay destinatario
                AddressDto(
                    firstName = billingFirstName,
                    lastName = billingLastName,
                    email = billingEmail.takeIf { it.isNotBlank() } ?: cachedUser?.email,
                    phone = billingPhone,
                    address1 = billingAddress1,
                    address2 = billingAddress2,
                    city = billingCity,
                    state = billingState,
                    postcode = billingPostcode,
                    country = billingCountry,
                    company = billingCompany
                )
            }

            // Tomar el método de envío seleccionado, con fallback al guardado en el carrito.
            val methodToApply = state.selectedShippingMethodId ?: state.cart?.chosenShippingMethodId

            // The local selection wins over the cart's stored method. If that id is not in the
            // loaded list, selectedShippingMethod is null and only cart data supplies the cost and
            // label.
            val selectedShippingMethod = state.shippingMethods.firstOrNull { it.id == methodToApply }
            val cartForCheckout = state.cart
            val subtotalForCheckout = cartForCheckout?.subtotal ?: 0.0
            val discountForCheckout = cartForCheckout?.discount ?: 0.0
            // Priorizar el shipping del carrito sobre el costo del método
            val shippingCostForCheckout =
                cartForCheckout?.shipping?.takeIf { it > 0 } ?: selectedShippingMethod?.cost ?: 0.0
            val shippingMethodLabelForCheckout =
                selectedShippingMethod?.label ?: cartForCheckout?.chosenShippingMethodLabel ?: "Envío"
            // A cart shipping of 0 counts as unknown, and the method's cost is used instead.
            // Example: subtotal 100.0, shipping 10.0 and discount 5.0 give 105.0. The cart total
            // is kept if it is at most 0.01 below that value or any amount above it: 104.995 or
            // 110.0 is kept, while 104.0 is replaced by 105.0. A discount larger than the rest
            // clamps the total to 0.0.
            val expectedTotalWithShipping = (subtotalForCheckout + shippingCostForCheckout - discountForCheckout).coerceAtLeast(0.0)

            // Usar el total del carrito si es positivo y no menor que el calculado; si no, el calculado.
            val totalForCheckout = cartForCheckout?.total?.takeIf { it > 0 && it >= expectedTotalWithShipping - 0.01 }
                ?: expectedTotalWithShipping

            // Construir shipping_lines con instance_id
            val shippingLines = methodToApply?.takeIf { it.isNotBlank() }?.let { methodId ->
                val instanceId = methodId.substringAfter(":", "").takeIf { it.isNotBlank() }
                // instanceId is the text after the first ':' in the method id, or null when there
                // is none. Example: "rate:3" gives "3", and "pickup" gives null. Locale.US keeps
                // the decimal separator a dot, so 10.0 becomes "10.00". A null or blank method id
                // leaves shippingLines null.
                listOf(
                    ShippingLineRequest(
                        methodId = methodId,
                        methodTitle = shippingMethodLabelForCheckout,
                        total = String.format(java.util.Locale.US, "%.2f", shippingCostForCheckout),
                        instanceId = instanceId
                    )
                )
            }

            // Validar y sincronizar método de envío antes del checkout.
            // 1. Asegurar que el carrito tenga el método seleccionado
            if (!methodToApply.isNullOrBlank()) {
                // Solo si el método seleccionado es distinto del que ya tiene el carrito, actualizarlo.
                // Esto evita hacer POST redundantes si ya están sincronizados.
                val alreadySynced = state.cart?.chosenShippingMethodId == methodToApply

                // Compared with the snapshot's cart, so a method applied after the snapshot was
                // taken is posted again.
                if (!alreadySynced) {
                    // A method the cart refuses stops the checkout with its error; a thrown
                    // exception is only logged, and checkout continues with methodToApply.
                    try {
                        // onFailure is inline, so return@launch ends the whole checkout coroutine
                        // from inside the lambda.
                        cartRepo.setShippingMethod(methodToApply).onFailure { e ->
                            updateState { copy(isProcessingCheckout = false) }
                            onError(e.message ?: "El método de envío seleccionado no está disponible para esta dirección")
                            return@launch
                        }
                    } catch (e: Exception) {
                        Log.w("CheckoutVM", "No se pudo sincronizar el método antes del checkout: ${e.message}")
                    }
                }
            }

            // Validar pickup
            if (state.cart?.requiresPickup == true) {
                // Pickup checks run after the shipping sync, so a rejected pickup can follow a
                // server-side method change. Both checks read the snapshot.
                if (!state.isPickupSelected) {
                    updateState { copy(isProcessingCheckout = false, pickupError = "Debes seleccionar fecha y hora de recogida.") }
                    onError("Debes seleccionar fecha y hora de recogida.")
                    return@launch
                }
                if (!state.isPickupValid()) {
                    // An existing pickupError from the snapshot is reused when present, so the
                    // message matches what the selector already shows.
                    val msg = state.pickupError ?: "La fecha de recogida debe ser al menos ${state.cart.effectiveMinPickupHours} horas posterior a la compra."
                    updateState { copy(isProcessingCheckout = false, pickupError = msg) }
                    onError(msg)
                    return@launch
                }
            }

            // Combinar nota del cliente + fecha/hora de recogida si aplica
            val finalCustomerNote = if (state.cart?.requiresPickup == true) {
                // Example: note "Ring twice" and pickup text P give "Ring twice\nP"; with no note
                // only P is sent. Without a formatted pickup note the pickup part is "", so the
                // note can be empty but not null. Without pickup, a blank note is sent as null.
                val pickupStr = state.getFormattedPickupNote() ?: ""
                val userNote = state.customerNote.trim()
                if (userNote.isNotBlank()) "$userNote\n$pickupStr" else pickupStr
            } else {
                state.customerNote.trim().takeIf { it.isNotBlank() }
            }

            // The same method id fills three request fields. shippingTotal and total are sent as
            // null when they are zero, e.g. a shipping cost of 0.0 omits shippingTotal.
            // paymentMethod is read with !!, so a gateway must be selected by this point.
            val checkoutReq = CheckoutRequest(
                billing = fallbackBilling,
                destinatarioId = state.selectedDestinatarioId,
                shipping = shippingAddressDto,
                paymentMethod = state.selectedPaymentMethod!!,
                customerNote = finalCustomerNote,
                shippingMethod = methodToApply,
                shippingMethodId = methodToApply,
                methodId = methodToApply, // Same value for the alternative fields
                shippingLines = shippingLines,
                shippingTotal = shippingCostForCheckout.takeIf { it > 0 },
                total = totalForCheckout.takeIf { it > 0 }
            )

            val result = orderRepo.checkout(checkoutReq)
            // The local cart is reset before the state records the response. The persistence job
            // runs on Dispatchers.IO without being awaited, so the navigation below does not wait
            // for it.
            result.onSuccess { response ->
                // Limpiar carrito local
                cartRepo.resetLocalCart()

                updateState {
                    copy(
                        isProcessingCheckout = false,
                        checkoutResponse = response
                    )
                }

                // Persistir la respuesta en segundo plano
                viewModelScope.launch(Dispatchers.IO) {
                    saveCheckoutOrderStatus(response)
                }

                val instructions = response.paymentInstructions
                // Any one of three signals selects the onNavigateToZelle path: the instructions
                // type, the server's payment method or the gateway the user picked. It is checked
                // first, so it wins over every condition in the else branch.
                val shouldNavigateToZelle = instructions?.type == "zelle_manual" ||
                    response.paymentMethod.equals("zelle_qr_payment", ignoreCase = true) ||
                    state.selectedPaymentMethod?.equals("zelle_qr_payment", ignoreCase = true) == true  // Fallback por gateway seleccionado

                if (shouldNavigateToZelle) {
                    // Mostrar notificación para recordar el pago del pedido
                    try {
                        // The number shown falls back to the numeric order id as text when the
                        // server returns a blank number.
                        AppRepositories.notificationHelper.showPaymentReminderNotification(
                            orderId = response.order.id,
                            orderNumber = response.order.number.ifBlank { response.order.id.toString() }
                        )
                    } catch (_: Exception) {
                        // best-effort: no afecta el flujo si la notificación falla
                    }

                    onNavigateToZelle(response.order.id, response.paymentInstructions)
                } else {
                    // Any one condition suffices. A response that does not require payment takes
                    // this branch whatever gateway was used.
                    val isCOD = response.paymentMethod.equals("cod", ignoreCase = true) ||
                        state.selectedPaymentMethod?.equals("cod", ignoreCase = true) == true ||
                        instructions?.type == "text" ||
                        !response.requiresPayment

                    if (isCOD) {
                        onSuccessCOD(response.order.id)
                    } else {
                        // Para pagos online: abrir URL en WebView
                        val payUrl = response.autoLoginUrl?.takeIf { it.isNotBlank() }
                            ?: response.paymentUrl ?: ""

                        // autoLoginUrl is used when non-blank, otherwise paymentUrl. With neither,
                        // the order is still reported through onSuccessCOD, so onLaunchWebView
                        // never receives an empty URL.
                        if (payUrl.isNotBlank()) {
                            onLaunchWebView(payUrl, response.order.id)
                        } else {
                            // Fallback en caso de que no venga URL
                            onSuccessCOD(response.order.id)
                        }
                    }
                }
            }
            result.onFailure { e ->
                val msg = e.message ?: "Error al procesar el pedido"
                // A case-insensitive substring test on the server message: "Invalid pickup date"
                // counts, while any other wording is shown only as a general checkout error.
                val isPickupError = msg.contains("recogida", ignoreCase = true) ||
                                    msg.contains("pickup", ignoreCase = true)
                updateState {
                    copy(
                        isProcessingCheckout = false,
                        checkoutError = msg,
                        // Si el servidor rechazó el pickup, mostrar el error junto al selector.
                        pickupError = if (isPickupError) msg else pickupError
                    )
                }
                // Limpiar los valores del selector para que el usuario elija una fecha nueva.
                if (isPickupError) {
                    // Launched as a separate coroutine after the error state is set, so the
                    // server's message stays while the date and time fields are cleared.
                    // validatePickup is not rerun here.
                    viewModelScope.launch {
                        updateState {
                            copy(
                                pickupYear = null,
                                pickupMonth = null,
                                pickupDay = null,
                                pickupHour = null,
                                pickupMinute = null
                            )
                        }
                    }
                }
                // Called for every failure, after the error state is set. The field cleanup above
                // may still be pending at this point.
                onError(msg)
            }
        }
    }
}

/** Texto recortado, o null si es nulo o queda en blanco. */
private fun String?.nonBlankTrimmed(): String? = this?.trim()?.takeIf { it.isNotBlank() }

/** Primera palabra del texto, o null si no hay. */
private fun String?.firstToken(): String? =
    nonBlankTrimmed()?.split(" ")?.firstOrNull().nonBlankTrimmed()

/** Todas las palabras del texto salvo la primera, o null si no hay. */
private fun String?.restTokens(): String? =
    nonBlankTrimmed()?.split(" ")?.drop(1)?.joinToString(" ").nonBlankTrimmed()
