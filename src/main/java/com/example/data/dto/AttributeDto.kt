/*
 * Holds one attribute and its option list as read from JSON. Only name is required; any missing
 * key falls back to the default declared here.
 */
package com.example.data.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AttributeDto(
    @Json(name = "name") val name: String,
    @Json(name = "label") val label: String = "",
    @Json(name = "options") val options: List<AttributeOptionDto> = emptyList(),
    @Json(name = "visible") val visible: Boolean = true,
    @Json(name = "variation") val variation: Boolean = false,
    @Json(name = "position") val position: Int = 0
)
