/*
 * Describes one payment gateway as read from JSON by Moshi, mapping snake_case keys such as
 * requires_payment to properties; only id and title lack defaults, so only they must appear.
 */
package com.example.data.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PaymentGatewayDto(
    @param:Json(name = "id") val id: String,
    @param:Json(name = "title") val title: String,
    @param:Json(name = "description") val description: String = "",
    @param:Json(name = "requires_payment") val requiresPayment: Boolean = true,
    @param:Json(name = "instructions") val instructions: String = "",
    @param:Json(name = "icon") val icon: String? = null,
    @param:Json(name = "zelle") val zelle: GatewayZelleDto? = null,
)
