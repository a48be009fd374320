package com.example.data.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

// --- Atributo por defecto ---
@JsonClass(generateAdapter = true)
data class DefaultAttributeDto(
    @Json(name = "name") val name: String,
    @Json(name = "value") val value: String
)
