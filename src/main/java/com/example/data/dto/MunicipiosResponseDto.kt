/*
 * Holds a response's optional provincia, its MunicipioDto list and a count, each defaulting when
 * its key is absent.
 */
package com.example.data.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MunicipiosResponseDto(
    @Json(name = "provincia") val provincia: ProvinciaDto? = null,
    @Json(name = "municipios") val municipios: List<MunicipioDto> = emptyList(),
    @Json(name = "count") val count: Int = 0,
)
