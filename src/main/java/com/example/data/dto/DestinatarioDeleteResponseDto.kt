package com.example.data.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

// --- Respuesta del borrado ---
@JsonClass(generateAdapter = true)
data class DestinatarioDeleteResponseDto(
    @Json(name = "success") val success: Boolean = true,
    @Json(name = "message") val message: String = "",
)
