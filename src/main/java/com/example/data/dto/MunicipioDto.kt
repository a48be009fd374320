/*
 * Municipality record read from JSON: id and nombre are required, while codigo_postal may be
 * absent or null.
 */
package com.example.data.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MunicipioDto(
    @Json(name = "id") val id: String,
    @Json(name = "nombre") val nombre: String,
    @Json(name = "codigo_postal") val codigoPostal: String? = null
)
