/*
 * Response body where user, app_password and auth_header are all optional and default to null when
 * absent.
 */
package com.example.data.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AuthResponseDto(
    @Json(name = "user") val user: UserDto? = null,
    @Json(name = "app_password") val appPassword: String? = null,
    @Json(name = "auth_header") val authHeader: String? = null
)
