/*
 * Holds a reply in which success defaults to true, message defaults to an empty string, and user
 * is required.
 */
package com.example.data.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UpdateProfileResponse(
  @Json(name = "success")
  val success: Boolean = true,
  @Json(name = "message")
  val message: String = "",
  @Json(name = "user")
  val user: UserDto,
)
