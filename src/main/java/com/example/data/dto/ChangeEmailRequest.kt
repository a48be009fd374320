/*
 * Request body for changing the account email, with the password.
 */
package com.example.data.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class ChangeEmailRequest(
    @Json(name = "new_email") val newEmail: String?,
    @Json(name = "password") val password: String?
)
