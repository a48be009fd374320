/*
 * Models a recipient-list response in which every field has a default, so a JSON object that lacks
 * any of these keys still yields an instance.
 */
package com.example.data.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DestinatariosResponseDto(
    @Json(name = "destinatarios") val destinatarios: List<DestinatarioDto> = emptyList(),
    @Json(name = "count") val count: Int = 0,
    @Json(name = "has_any") val hasAny: Boolean = false,
    @Json(name = "warning") val warning: String? = null,
)
