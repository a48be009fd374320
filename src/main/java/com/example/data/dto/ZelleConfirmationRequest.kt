/*
 * Body carrying one confirmation number under the JSON key confirmation_number.
 */
package com.example.data.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ZelleConfirmationRequest(
    @Json(name = "confirmation_number")
    val confirmationNumber: String,
)
