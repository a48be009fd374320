/*
 * Server reply to an email change, carrying the updated user.
 */
package com.example.data.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * user has no default, so a reply without it fails to parse.
 */
@JsonClass(generateAdapter = true)
data class ChangeEmailResponse(
    @Json(name = "success") val success: Boolean = false,
    @Json(name = "message") val message: String = "",
    @Json(name = "user") val user: UserDto
)
