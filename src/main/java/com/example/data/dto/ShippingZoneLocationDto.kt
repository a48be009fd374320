/*
 * Holds one location entry of a shipping zone, both strings defaulting to empty.
 */
package com.example.data.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ShippingZoneLocationDto(
    @Json(name = "code") val code: String = "",
    @Json(name = "type") val type: String = "",
)
