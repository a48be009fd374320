package com.example.data.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * @property deviceName Identificador del dispositivo cliente, opcional.
 */
@JsonClass(generateAdapter = true)
data class RefreshAppPasswordRequest(
    @Json(name = "device_name")
    val deviceName: String = "Android Device"
)
