/*
 * Wraps an optional destinatario, which defaults to null when the response omits it.
 */
package com.example.data.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DestinatarioPrincipalResponseDto(
    @Json(name = "destinatario") val destinatario: DestinatarioDto? = null
)
