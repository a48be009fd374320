package com.example.data.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

// --- Response de Contenidos Personalizados ---
@JsonClass(generateAdapter = true)
data class CustomContentResponse(
    @Json(name = "fields") val fields: CustomContentFields = CustomContentFields(),
    @Json(name = "versioning") val versioning: VersioningInfo = VersioningInfo(),
    @Json(name = "last_update") val lastUpdate: String? = null
)
