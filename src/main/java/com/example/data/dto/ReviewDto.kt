/*
 * Holds one product review from JSON. Only id is required; a missing rating becomes 5, a missing
 * verified becomes false, and missing text fields stay null.
 */
package com.example.data.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReviewDto(
  @Json(name = "id") val id: Long,
  @Json(name = "date_created") val dateCreated: String? = null,
  @Json(name = "formatted_date") val formattedDate: String? = null,
  @Json(name = "reviewer") val reviewer: String? = null,
  @Json(name = "reviewer_email") val reviewerEmail: String? = null,
  @Json(name = "review") val review: String? = null,
  @Json(name = "rating") val rating: Int = 5,
  @Json(name = "verified") val verified: Boolean = false
)
