/*
 * Province list response; missing provincias or count default to an empty list and zero.
 */
package com.example.data.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProvinciasResponseDto(
    @Json(name = "provincias") val provincias: List<ProvinciaDto> = emptyList(),
    @Json(name = "count") val count: Int = 0
)
