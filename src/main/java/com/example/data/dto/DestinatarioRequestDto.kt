/*
 * Holds the recipient fields sent as a request body: six required strings, plus es_principal and
 * coordinates that take defaults when omitted.
 */
package com.example.data.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The Json names fix the wire keys, so renaming a property leaves the JSON unchanged.
 */
@JsonClass(generateAdapter = true)
data class DestinatarioRequestDto(
    @Json(name = "nombre") val nombre: String,
    @Json(name = "apellidos") val apellidos: String,
    @Json(name = "direccion") val direccion: String,
    @Json(name = "provincia") val provincia: String,
    @Json(name = "municipio") val municipio: String,
    @Json(name = "telefono") val telefono: String,
    @Json(name = "es_principal") val esPrincipal: Boolean = false,
    @Json(name = "latitud") val latitud: Double?       = null,
    @Json(name = "longitud") val longitud: Double?      = null,
)
