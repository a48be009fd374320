/*
 * Carries seven optional string fields, each defaulting to null and mapped to a snake_case JSON
 * key, so a request can set any subset of them.
 */
package com.example.data.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UpdateProfileRequest(
  @Json(name = "first_name")
  val firstName: String? = null,
  @Json(name = "last_name")
  val lastName: String? = null,
  @Json(name = "phone")
  val phone: String? = null,
  @Json(name = "postcode")
  val postcode: String? = null,
  @Json(name = "address")
  val address: String? = null,
  @Json(name = "city")
  val city: String? = null,
  @Json(name = "state")
  val state: String? = null,
)
