/*
 * Holds a size read from JSON, with each dimension an optional string that defaults to null.
 */
package com.example.data.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DimensionsDto(
    @Json(name = "length") val length: String? = null,
    @Json(name = "width") val width: String? = null,
    @Json(name = "height") val height: String? = null
)
