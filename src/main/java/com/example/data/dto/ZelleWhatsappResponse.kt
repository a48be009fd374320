/*
 * Holds a response with a success flag, a message, WhatsApp details and an optional order, each
 * taking its default when absent from the JSON.
 */
package com.example.data.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ZelleWhatsappResponse(
    @Json(name = "success") val success: Boolean = false,
    @Json(name = "message") val message: String = "",
    @Json(name = "whatsapp") val whatsapp: ZelleWhatsappDto = ZelleWhatsappDto(),
    @Json(name = "order") val order: OrderDto? = null,
)
