/*
 * A country's code and display name, both required when parsing.
 */
package com.example.data.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class CountryDto(
    @Json(name = "code") val code: String,
    @Json(name = "name") val name: String
)
