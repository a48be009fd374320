/*
 * Carries one required integer quantity, serialized under the JSON key quantity.
 */
package com.example.data.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UpdateCartItemRequest(
  @Json(name = "quantity")
  val quantity: Int,
)
