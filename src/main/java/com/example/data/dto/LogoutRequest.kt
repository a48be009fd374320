/*
 * Logout body whose optional uuid defaults to null when omitted.
 */
package com.example.data.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LogoutRequest(
    @Json(name = "uuid") val uuid: String? = null
)
