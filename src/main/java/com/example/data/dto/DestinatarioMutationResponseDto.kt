/*
 * Response body for a destinatario change: success defaults to true, message defaults to empty,
 * and destinatario is required.
 */
package com.example.data.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DestinatarioMutationResponseDto(
    @Json(name = "success") val success: Boolean = true,
    @Json(name = "message") val message: String = "",
    @Json(name = "destinatario") val destinatario: DestinatarioDto
)
