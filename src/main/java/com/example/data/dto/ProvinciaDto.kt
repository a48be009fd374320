/*
 * Province entry with a required id and name, both non-null strings.
 */
package com.example.data.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProvinciaDto(
    @Json(name = "id") val id: String,
    @Json(name = "nombre") val nombre: String
)
