/*
 * Describes a bundle with its item list, counts, optional price figures and an editable flag.
 */
package com.example.data.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Keys missing from the JSON take these defaults, so an empty object yields isBundle true, zero
 * counts, empty items, editable false and null prices.
 */
@JsonClass(generateAdapter = true)
data class BundleDto(
    @Json(name = "is_bundle") val isBundle: Boolean = true,
    @Json(name = "items_count") val itemsCount: Int = 0,
    @Json(name = "total_units") val totalUnits: Int = 0,
    @Json(name = "items") val items: List<BundleItemDto> = emptyList(),

    @Json(name = "total_items_price") val totalItemsPrice: Double? = null,
    @Json(name = "bundle_price") val bundlePrice: Double? = null,
    @Json(name = "discount") val discount: Double? = null,
    @Json(name = "discount_pct") val discountPct: Double? = null,
    @Json(name = "editable") val editable: Boolean = false
)
