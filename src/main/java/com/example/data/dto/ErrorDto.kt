/*
 * Describes an error response with an optional code, an optional message and an optional nested
 * data object, each defaulting to null.
 */
package com.example.data.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ErrorDto(
    @Json(name = "code") val code: String? = null,
    @Json(name = "message") val message: String? = null,
    @Json(name = "data") val data: ErrorDataDto? = null
)
