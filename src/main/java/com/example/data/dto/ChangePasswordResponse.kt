/*
 * Carries the outcome of a password change; absent JSON keys default to success true, an empty
 * message and no reauthentication.
 */
package com.example.data.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ChangePasswordResponse(
    @Json(name = "success") val success: Boolean = true,
    @Json(name = "message") val message: String = "",
    @Json(name = "reauth_required") val reauthRequired: Boolean = false
)
