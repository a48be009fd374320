/*
 * Holds login credentials for JSON; deviceName falls back to "Android Device" when device_name is
 * omitted.
 */
package com.example.data.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LoginRequest(
    @Json(name = "username") val username: String,
    @Json(name = "password") val password: String,
    @Json(name = "device_name") val deviceName: String = "Android Device"
)
