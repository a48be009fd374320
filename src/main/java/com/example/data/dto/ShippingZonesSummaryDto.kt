/*
 * Holds a shipping zone summary read from JSON under snake_case keys; any key absent from the
 * input takes its declared default.
 */
package com.example.data.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ShippingZonesSummaryDto(
    @Json(name = "total_zones") val totalZones: Int = 0,
    @Json(name = "total_methods") val totalMethods: Int = 0,
    @Json(name = "currency") val currency: String = "USD",
    @Json(name = "base_country") val baseCountry: String = "CU"
)
