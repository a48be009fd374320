package com.example.data.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Every field has a default, so an empty object decodes. Example: rawName "  " with label "Flat"
 * gives name "Flat". rawTotal 0.0 stays 0.0, and only null falls back to cost.
 */
@JsonClass(generateAdapter = true)
data class ShippingMethodDto(
    @Json(name = "id") val id: String = "",
    @Json(name = "label") val label: String = "",
    @Json(name = "cost") val cost: Double = 0.0,
    @Json(name = "tax") val tax: Double = 0.0,
    @Json(name = "method_id") val methodId: String? = null,
    @Json(name = "description") val description: String = "",
    @Json(name = "is_selected") val isSelected: Boolean = false,
    // Optional "name" and "total" fields
    @Json(name = "name") val rawName: String? = null,
    @Json(name = "total") val rawTotal: Double? = null
) {
    /** Returns name if present and not blank, otherwise falls back to label */
    val name: String get() = rawName?.takeIf { it.isNotBlank() } ?: label
    /** Returns total if present, otherwise falls back to cost */
    val total: Double get() = rawTotal ?: cost
}
