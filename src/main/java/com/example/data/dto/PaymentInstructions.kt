/*
 * Holds the payment details for an order as read from JSON, mapping snake_case keys to properties.
 * Every property has a default, so an empty JSON object still gives type zelle_manual, amount 0.0
 * and no WhatsApp request.
 */
package com.example.data.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Nullable fields accept JSON null. type, amount, whatsapp_requested and whatsapp_requested_count
 * are non-null, so they take their defaults only when the key is absent.
 */
@JsonClass(generateAdapter = true)
data class PaymentInstructions(
    @param:Json(name = "type") val type: String = "zelle_manual",
    @param:Json(name = "account_name") val accountName: String? = null,
    @param:Json(name = "account_holder") val accountHolder: String? = null,
    @param:Json(name = "email") val email: String? = null,
    @param:Json(name = "phone") val phone: String? = null,
    @param:Json(name = "token") val token: String? = null,
    @param:Json(name = "amount") val amount: Double = 0.0,
    @param:Json(name = "currency") val currency: String? = null,
    @param:Json(name = "order_number") val orderNumber: String? = null,
    @param:Json(name = "zelle_url") val zelleUrl: String? = null,
    @param:Json(name = "logo_url") val logoUrl: String? = null,
    @param:Json(name = "note") val note: String? = null,
    @param:Json(name = "whatsapp_number") val whatsappNumber: String? = null,
    @param:Json(name = "whatsapp_requested") val whatsappRequested: Boolean = false,
    @param:Json(name = "whatsapp_requested_count") val whatsappRequestedCount: Int = 0,
)
