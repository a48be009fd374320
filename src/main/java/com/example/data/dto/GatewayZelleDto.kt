/*
 * Carries account, contact and link strings mapped from snake_case JSON keys; every field is
 * nullable with a null default, so a missing key or an explicit JSON null yields null.
 */
package com.example.data.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GatewayZelleDto(
    @Json(name = "account_name") val accountName: String? = null,
    @Json(name = "account_holder") val accountHolder: String? = null,
    @Json(name = "email") val email: String? = null,
    @Json(name = "phone") val phone: String? = null,
    @Json(name = "token") val token: String? = null,
    @Json(name = "logo_url") val logoUrl: String? = null,
    @Json(name = "zelle_url") val zelleUrl: String? = null,
    @Json(name = "whatsapp_number") val whatsappNumber: String? = null,
)
