package com.example.data.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * DTO for a shipping zone method
 */
@JsonClass(generateAdapter = true)
data class ShippingZoneMethodDto(
    @Json(name = "instance_id") val instanceId: Long = 0L,
    @Json(name = "id") val id: String = "",
    @Json(name = "method_id") val methodId: String = "",
    @Json(name = "title") val title: String = "",
    @Json(name = "enabled") val enabled: Boolean = true,
    @Json(name = "method_title") val methodTitle: String? = null,
    @Json(name = "method_description") val methodDescription: String? = null,
    @Json(name = "settings") val settings: Map<String, String> = emptyMap()
)
