/*
 * Holds one shipping zone as read from or written to JSON, with each property mapped to a
 * snake_case key and given a default used when that key is absent.
 */
package com.example.data.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ShippingZoneDto(
    @Json(name = "zone_id") val zoneId: Long = 0L,
    @Json(name = "zone_name") val zoneName: String = "",
    @Json(name = "zone_locations") val zoneLocations: List<ShippingZoneLocationDto> = emptyList(),
    @Json(name = "methods") val methods: List<ShippingZoneMethodDto> = emptyList(),
    @Json(name = "methods_count") val methodsCount: Int = 0,
)
