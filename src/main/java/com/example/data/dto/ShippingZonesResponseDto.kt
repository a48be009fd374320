/*
 * Holds the top-level shipping zones payload; zones defaults to empty and summary is optional.
 */
package com.example.data.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ShippingZonesResponseDto(
    @Json(name = "zones") val zones: List<ShippingZoneDto> = emptyList(),
    @Json(name = "summary") val summary: ShippingZonesSummaryDto? = null
)
