/*
 * Holds one selectable option as a slug and a label, both required strings.
 */
package com.example.data.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AttributeOptionDto(
    @Json(name = "slug") val slug: String,
    @Json(name = "label") val label: String
)
