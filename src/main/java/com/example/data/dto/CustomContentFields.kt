/*
 * Five free-text content fields read from the server.
 */
package com.example.data.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Each field is an empty string when its key is missing.
 */
@JsonClass(generateAdapter = true)
data class CustomContentFields(
    @Json(name = "field_1") val field1: String = "",
    @Json(name = "field_2") val field2: String = "",
    @Json(name = "field_3") val field3: String = "",
    @Json(name = "field_4") val field4: String = "",
    @Json(name = "field_5") val field5: String = ""
)

