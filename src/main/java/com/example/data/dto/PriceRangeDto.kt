/*
 * A price range bound to JSON through a Moshi generated adapter. Each bound defaults to null when
 * its key is absent or null, and has_range defaults to false when absent.
 */
package com.example.data.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PriceRangeDto(
    @Json(name = "min") val min: Double? = null,
    @Json(name = "max") val max: Double? = null,
    @Json(name = "min_regular") val minRegular: Double? = null,
    @Json(name = "max_regular") val maxRegular: Double? = null,
    @Json(name = "min_sale") val minSale: Double? = null,
    @Json(name = "max_sale") val maxSale: Double? = null,
    @Json(name = "has_range") val hasRange: Boolean = false
)
