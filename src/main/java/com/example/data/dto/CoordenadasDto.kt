/*
 * Holds an optional latitude and longitude pair, each null when its key is absent.
 */
package com.example.data.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CoordenadasDto(
    @Json(name = "latitud") val latitud: Double? = null,
    @Json(name = "longitud") val longitud: Double? = null,
)
