/*
 * Holds one destinatario record decoded by Moshi, mapping snake_case JSON keys onto Kotlin
 * properties. Only id has no default, so a payload must supply it. Missing text fields become
 * empty strings, a missing esPrincipal becomes false, and missing coordenadas or fechaCreacion
 * become null.
 */
package com.example.data.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DestinatarioDto(
    @Json(name = "id") val id: Long,
    @Json(name = "nombre") val nombre: String = "",
    @Json(name = "apellidos") val apellidos: String = "",
    @Json(name = "nombre_completo") val nombreCompleto: String = "",
    @Json(name = "direccion") val direccion: String = "",
    @Json(name = "municipio") val municipio: String = "",
    @Json(name = "municipio_nombre") val municipioNombre: String = "",
    @Json(name = "provincia") val provincia: String = "",
    @Json(name = "provincia_nombre") val provinciaNombre: String = "",
    @Json(name = "codigo_postal") val codigoPostal: String = "",
    @Json(name = "telefono") val telefono: String = "",
    @Json(name = "es_principal") val esPrincipal: Boolean = false,
    @Json(name = "coordenadas") val coordenadas: CoordenadasDto? = null,
    @Json(name = "display_text") val displayText: String = "",
    @Json(name = "fecha_creacion") val fechaCreacion: String? = null
)
