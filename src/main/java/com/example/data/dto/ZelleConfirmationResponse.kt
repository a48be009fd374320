/*
 * Reply wrapping an order; success defaults to true and message to empty when omitted.
 */
package com.example.data.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ZelleConfirmationResponse(
    @Json(name = "success") val success: Boolean = true,
    @Json(name = "message") val message: String = "",
    @Json(name = "order") val order: OrderDto,
)
