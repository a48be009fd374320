/*
 * Every field has a default, so an empty JSON object yields requested false, count 0, null date.
 */
package com.example.data.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ZelleWhatsappDto(
    @Json(name = "requested") val requested: Boolean = false,
    @Json(name = "count") val count: Int = 0,
    @Json(name = "date") val date: String? = null,
)
