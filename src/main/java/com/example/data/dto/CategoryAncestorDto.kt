package com.example.data.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Ancestor node of a category.
 */
@JsonClass(generateAdapter = true)
data class CategoryAncestorDto(
  @Json(name = "id") val id: Long,
  @Json(name = "name") val name: String,
  @Json(name = "slug") val slug: String = "",
)
