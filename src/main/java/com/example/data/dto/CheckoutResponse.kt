package com.example.data.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Respuesta del checkout. Contiene el pedido ([OrderDto])
 * más las URLs y metadatos de pago que necesita la UI para decidir cómo cerrar el flujo.
 */
@JsonClass(generateAdapter = true)
data class CheckoutResponse(
    @Json(name = "order") val order: OrderDto,
    /** URL de la pasarela de pago. Puede ser `null`. */
    @Json(name = "payment_url") val paymentUrl: String? = null,
    /**
     * URL de auto-login entregada por el checkout. Puede ser `null`.
     */
    @Json(name = "auto_login_url") val autoLoginUrl: String? = null,
    @Json(name = "requires_payment") val requiresPayment: Boolean = false,
    /** Instrucciones de pago. Puede ser `null`. */
    @Json(name = "payment_instructions") val paymentInstructions: PaymentInstructions? = null,
    @Json(name = "payment_method") val paymentMethod: String = "",
    @Json(name = "payment_method_title") val paymentMethodTitle: String = "",
    /** ID del destinatario aplicado al pedido, o `null`. */
    @Json(name = "destinatario_usado") val destinatarioUsado: Long? = null,
    /** Estado inicial del pedido devuelto por el backend. */
    @Json(name = "initial_status") val initialStatus: String? = null,
    /**
     * Indica si los datos de facturación se autocompletaron.
     */
    @Json(name = "billing_autofilled") val billingAutofilled: Boolean? = false,
)
