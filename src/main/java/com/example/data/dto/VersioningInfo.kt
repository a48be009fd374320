package com.example.data.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Versioning info.
 * Fields:
 *   current_version — current version string
 *   update_url      — URL for the update
 */
@JsonClass(generateAdapter = true)
data class VersioningInfo(
    @Json(name = "current_version") val currentVersion: String = "",
    @Json(name = "update_url") val updateUrl: String = ""
)
