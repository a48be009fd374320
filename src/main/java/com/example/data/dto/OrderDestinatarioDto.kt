/*
 * Holds a destination's optional id, nombre and lat/lng coordinates; every field is nullable and
 * defaults to null when absent.
 */
package com.example.data.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OrderDestinatarioDto(
    @Json(name = "id") val id: Long? = null,
    @Json(name = "nombre") val nombre: String? = null,
    @Json(name = "lat") val lat: Double? = null,
    @Json(name = "lng") val lng: Double? = null,
)
