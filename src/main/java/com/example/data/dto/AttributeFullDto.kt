/*
 * Holds an attribute's name, slug and label; all three are required and have no defaults.
 */
package com.example.data.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AttributeFullDto(
    @Json(name = "name") val name: String,
    @Json(name = "slug") val slug: String,
    @Json(name = "label") val label: String
)
