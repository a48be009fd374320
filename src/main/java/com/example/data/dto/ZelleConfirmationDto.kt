package com.example.data.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Zelle confirmation: its number, date, whether it is verified and its source.
 */
@JsonClass(generateAdapter = true)
data class ZelleConfirmationDto(
    @Json(name = "number") val number: String = "",
    @Json(name = "date") val date: String = "",
    @Json(name = "verified") val verified: Boolean = false,
    @Json(name = "source") val source: String? = null,
)
