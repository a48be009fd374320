/*
 * Wraps the backend order and checkout endpoints, turning each HTTP response into a Kotlin Result
 * and each thrown exception into a failure. It also keeps an in-memory cache of Zelle payment
 * instructions per order, plus the most recently cached set. Checkout fills that cache, and
 * marking a WhatsApp request updates it. Whether a Zelle payment was confirmed is stored through
 * the session manager, and both a successful confirmation and an "already confirmed" server error
 * set it.
 */
package com.example.data.repository

import com.example.data.api.BffApiService
import com.example.data.api.NetworkClient
import com.example.data.dto.CheckoutRequest
import com.example.data.dto.CheckoutResponse
import com.example.data.dto.OrderDto
import com.example.data.dto.OrderStatusDto
import com.example.data.dto.PaymentInstructions
import com.example.data.dto.ZelleConfirmationRequest
import java.util.concurrent.ConcurrentHashMap

/**
 * The API service defaults to the shared NetworkClient instance, so callers can pass another
 * implementation of BffApiService.
 */
class OrderRepository(
    private val api: BffApiService = NetworkClient.apiService
) {
    // ── Orders ───────────────────────────────────────────────────────────────

    suspend fun getOrders(
        page: Int = 1,
        perPage: Int = 20,
        status: String? = null,
        since: String? = null
    ): Result<List<OrderDto>> = try {
        val response = api.getOrders(page = page, perPage = perPage, status = status, since = since)
        // A 2xx response with a null body also takes the failure branch, where the error text
        // comes from NetworkClient.parseError.
        if (response.isSuccessful && response.body() != null) {
            Result.success(response.body()!!)
        } else {
            Result.failure(Exception(NetworkClient.parseError(response)))
        }
    } catch (e: Exception) {
        // Exceptions from the call, such as network errors, come back as a failed Result instead
        // of being thrown.
        Result.failure(e)
    }

    suspend fun getOrder(id: Long): Result<OrderDto> = try {
        val response = api.getOrderDetail(id)
        if (response.isSuccessful && response.body() != null) {
            Result.success(response.body()!!)
        } else {
            Result.failure(Exception(NetworkClient.parseError(response)))
        }
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun getOrderStatus(id: Long): Result<OrderStatusDto> = try {
        val response = api.getOrderStatus(id)
        if (response.isSuccessful && response.body() != null) {
            Result.success(response.body()!!)
        } else {
            Result.failure(Exception(NetworkClient.parseError(response)))
        }
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun cancelOrder(id: Long): Result<OrderDto> = try {
        val response = api.cancelOrder(id)
        if (response.isSuccessful && response.body() != null) {
            Result.success(response.body()!!)
        } else {
            Result.failure(Exception(NetworkClient.parseError(response)))
        }
    } catch (e: Exception) {
        Result.failure(e)
    }

    // ── Zelle ────────────────────────────────────────────────────────────────

    private val zelleInstructionsMap = ConcurrentHashMap<Long, PaymentInstructions>()
    /**
     * Holds the last cached instructions for any order; getZelleInstructions falls back to it when
     * an order has no entry of its own.
     */
    var lastZelleInstructions: PaymentInstructions? = null

    /**
     * Each call updates both the shared last value and the per-order map.
     */
    fun cacheZelleInstructions(orderId: Long, instructions: PaymentInstructions) {
        lastZelleInstructions = instructions
        zelleInstructionsMap[orderId] = instructions
    }

    fun getZelleInstructions(orderId: Long): PaymentInstructions? {
        // With order 5 cached and order 7 never cached, asking for order 7 returns order 5's
        // instructions; this is null only when nothing has been cached yet.
        return zelleInstructionsMap[orderId] ?: lastZelleInstructions
    }

    suspend fun checkout(request: CheckoutRequest): Result<CheckoutResponse> = try {
        val response = api.checkout(request)
        if (response.isSuccessful && response.body() != null) {
            val body = response.body()!!
            
            // Cachear instrucciones Zelle con el orderId real
            if (body.paymentInstructions?.type == "zelle_manual" || body.paymentMethod == "zelle_qr_payment") {
                body.paymentInstructions?.let {
                    cacheZelleInstructions(body.order.id, it)
                }
            }
            
            Result.success(body)
        } else {
            Result.failure(Exception(NetworkClient.parseError(response)))
        }
    } catch (e: Exception) {
        Result.failure(e)
    }

    // Estado local de confirmación Zelle guardado en la sesión
    fun markZelleConfirmed(orderId: Long) {
        // Any exception from the session manager is swallowed, so the local flag may simply stay
        // unset.
        try { NetworkClient.sessionManager.markZelleConfirmed(orderId) } catch (e: Exception) { /* ignore */ }
    }

    /**
     * Returns false when the session manager throws, the same result as an unconfirmed order.
     */
    fun isZelleConfirmed(orderId: Long): Boolean = try {
        NetworkClient.sessionManager.isZelleConfirmed(orderId)
    } catch (e: Exception) {
        false
    }

    suspend fun submitZelleConfirmation(orderId: Long, confirmationNumber: String): Result<ZelleConfirmationResult> = try {
        val response = api.submitZelleConfirmation(orderId, ZelleConfirmationRequest(confirmationNumber))
        if (response.isSuccessful && response.body() != null) {
            val body = response.body()!!
            // Marcar localmente como confirmado
            markZelleConfirmed(orderId)
            Result.success(ZelleConfirmationResult(body.success, body.message, body.order))
        } else {
            val errMsg = NetworkClient.parseError(response)
            // The error text is matched without regard to case against both phrases, and the order
            // is marked confirmed locally even though a failure is still returned.
            if (errMsg.contains("ya fue confirmado", ignoreCase = true) ||
                errMsg.contains("already_confirmed", ignoreCase = true)) {
                markZelleConfirmed(orderId)
            }
            Result.failure(Exception(errMsg))
        }
    } catch (e: Throwable) {
        Result.failure(e)
    }

    suspend fun markWhatsappRequested(orderId: Long): Result<ZelleWhatsappResult> = try {
        val response = api.markWhatsappRequested(orderId)
        if (response.isSuccessful && response.body() != null) {
            val body = response.body()!!
            
            // Because of the fallback, an order with no entry of its own gets a copy of the last
            // cached instructions stored under its id.
            val currentInstructions = getZelleInstructions(orderId)
            if (currentInstructions != null) {
                val updated = currentInstructions.copy(
                    whatsappRequested = true,
                    whatsappRequestedCount = body.whatsapp.count
                )
                // Re-caching also replaces lastZelleInstructions with the updated copy.
                cacheZelleInstructions(orderId, updated)
            }

            Result.success(
                ZelleWhatsappResult(
                    success = body.success,
                    message = body.message,
                    requested = body.whatsapp.requested,
                    count = body.whatsapp.count,
                    date = body.whatsapp.date,
                    order = body.order
                )
            )
        } else {
            Result.failure(Exception(NetworkClient.parseError(response)))
        }
    } catch (e: Throwable) {
        Result.failure(e)
    }
}
