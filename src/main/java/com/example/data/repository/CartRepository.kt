/*
 * Keeps one in-memory copy of the shopping cart and changes it through server calls. Each suspend
 * method sends a request (setShippingMethod may send two). On a successful response with a body,
 * it publishes that body through the cart StateFlow and returns it in a Result. Other responses
 * become Result.failure carrying the parsed error text, and exceptions are caught into
 * Result.failure instead of propagating. Failures leave the state as it was, so observers keep the
 * last cart the server confirmed; resetLocalCart changes it without any request.
 */
package com.example.data.repository

import com.example.data.api.BffApiService
import com.example.data.api.NetworkClient
import com.example.data.dto.AddToCartRequest
import com.example.data.dto.CartDto
import com.example.data.dto.CouponRequest
import com.example.data.dto.SetShippingMethodRequest
import com.example.data.dto.UpdateCartItemRequest
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

// ══════════════════════════════════════════════════════════════
//  CART REPOSITORY — Centralized cart state (synced with server)
//
//  Every successful call stores the CartDto returned by the
//  server as the current cart state.
// ══════════════════════════════════════════════════════════════

class CartRepository(private val api: BffApiService = NetworkClient.apiService) {

    // Cart state flow — observers get live updates
    private val _cart = MutableStateFlow(CartDto())
    /**
     * Read-only view for collectors. It holds an empty CartDto until the first successful call
     * replaces it.
     */
    val cart: StateFlow<CartDto> = _cart.asStateFlow()

    // ── Fetch cart from server ──
    suspend fun getCart(): Result<CartDto> =
        try {
            api.getCart().let { resp ->
                if (resp.isSuccessful && resp.body() != null) {
                    // The state is written before the Result is returned, so collectors already
                    // see the new cart when the caller gets it.
                    _cart.value = resp.body()!!
                    Result.success(resp.body()!!)
                } else Result.failure(Exception(NetworkClient.parseError(resp)))
            }
        } catch (e: Exception) { Result.failure(e) }

    // ── Add item ──
    suspend fun addItem(productId: Long, variationId: Long = 0, quantity: Int = 1, variationAttributes: Map<String, String> = emptyMap()): Result<CartDto> =
        try {
            // Defaults are passed through unchanged, so a simple product is sent with variationId
            // 0 and an empty attribute map.
            api.addToCart(AddToCartRequest(productId, variationId, quantity, variationAttributes)).let { resp ->
                if (resp.isSuccessful && resp.body() != null) {
                    _cart.value = resp.body()!!
                    Result.success(resp.body()!!)
                } else Result.failure(Exception(NetworkClient.parseError(resp)))
            }
        } catch (e: Exception) { Result.failure(e) }

    // ── Update item quantity (0 or less removes the item; otherwise clamped to 1..99) ──
    suspend fun updateItemQuantity(cartKey: String, quantity: Int): Result<CartDto> =
        try {
            // A quantity of 0 or below, such as -3, delegates to removeItem and returns that
            // method's Result.
            if (quantity <= 0) {
                removeItem(cartKey)
            } else {
                // Only the upper bound can take effect here because quantity is already positive:
                // 150 is sent as 99, and 5 is sent as 5.
                api.updateCartItem(cartKey, UpdateCartItemRequest(quantity.coerceIn(1, 99))).let { resp ->
                    if (resp.isSuccessful && resp.body() != null) {
                        _cart.value = resp.body()!!
                        Result.success(resp.body()!!)
                    } else Result.failure(Exception(NetworkClient.parseError(resp)))
                }
            }
        } catch (e: Exception) { Result.failure(e) }

    // ── Remove item ──
    suspend fun removeItem(cartKey: String): Result<CartDto> =
        try {
            api.removeCartItem(cartKey).let { resp ->
                if (resp.isSuccessful && resp.body() != null) {
                    _cart.value = resp.body()!!
                    Result.success(resp.body()!!)
                } else Result.failure(Exception(NetworkClient.parseError(resp)))
            }
        } catch (e: Exception) { Result.failure(e) }

    // ── Clear cart ──
    suspend fun clearCart(): Result<CartDto> =
        try {
            // The cart the server returns is stored; the local state is not reset to an empty
            // CartDto.
            api.clearCart().let { resp ->
                if (resp.isSuccessful && resp.body() != null) {
                    _cart.value = resp.body()!!
                    Result.success(resp.body()!!)
                } else Result.failure(Exception(NetworkClient.parseError(resp)))
            }
        } catch (e: Exception) { Result.failure(e) }

    // ── Apply coupon ──
    suspend fun applyCoupon(code: String): Result<CartDto> =
        try {
            // Surrounding whitespace is stripped, so " SAVE10 " is sent as "SAVE10".
            api.applyCoupon(CouponRequest(code.trim())).let { resp ->
                if (resp.isSuccessful && resp.body() != null) {
                    _cart.value = resp.body()!!
                    Result.success(resp.body()!!)
                } else {
                    // HTTP 429 gets a fixed Spanish message asking the user to wait five minutes,
                    // in place of the parsed server error.
                    val error = if (resp.code() == 429)
                        "Demasiados intentos de cupón. Espera 5 minutos."
                    else NetworkClient.parseError(resp)
                    Result.failure(Exception(error))
                }
            }
        } catch (e: Exception) { Result.failure(e) }

    // ── Remove coupon ──
    suspend fun removeCoupon(code: String): Result<CartDto> =
        try {
            // Trimmed like applyCoupon, so the same typed code with stray spaces targets the
            // coupon it applied.
            api.removeCoupon(code.trim()).let { resp ->
                if (resp.isSuccessful && resp.body() != null) {
                    _cart.value = resp.body()!!
                    Result.success(resp.body()!!)
                } else Result.failure(Exception(NetworkClient.parseError(resp)))
            }
        } catch (e: Exception) { Result.failure(e) }

    // ── Set shipping method ──
    suspend fun setShippingMethod(methodId: String): Result<CartDto> =
        try {
            // The same request object is reused if the fallback call is needed.
            val request = SetShippingMethodRequest(methodId)
            var response = api.selectShippingMethod(request)
            // Only a 404 triggers the second call. Other failures, such as 400 or 500, fall
            // through to the failure branch unchanged.
            if (!response.isSuccessful && response.code() == 404) {
                // Fallback a alt SOLO si el primero devuelve 404
                response = api.selectShippingMethodAlt(request)
            }
            // After a fallback, only the alternate call's response is judged here, whether it
            // succeeded or not.
            if (response.isSuccessful && response.body() != null) {
                _cart.value = response.body()!!
                Result.success(response.body()!!)
            } else Result.failure(Exception(NetworkClient.parseError(response)))
        } catch (e: Exception) { Result.failure(e) }

    // Alias of setShippingMethod
    suspend fun selectShippingMethod(shippingMethodId: String) = setShippingMethod(shippingMethodId)

    // ── Reset local cart ──
    fun resetLocalCart() { _cart.value = CartDto() }
}
