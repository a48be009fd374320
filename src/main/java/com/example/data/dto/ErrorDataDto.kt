/*
 * Holds an optional numeric status taken from an error's data object.
 */
package com.example.data.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ErrorDataDto(
    @Json(name = "status") val status: Int? = null
)
