/*
 * Holds a cart's delivery zone, delivery and free-delivery amounts, and qualification flags as
 * read from snake_case JSON keys. Each property has a default, so a partial object still builds.
 */
package com.example.data.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * An absent amount stays null, which is distinct from 0.0, while an absent flag reads as false.
 */
@JsonClass(generateAdapter = true)
data class CartShippingInfoDto(
    @Json(name = "zone_id") val zoneId: Int? = null,
    @Json(name = "amount_to_delivery") val amountToDelivery: Double? = null,
    @Json(name = "amount_to_free_delivery") val amountToFreeDelivery: Double? = null,
    @Json(name = "remaining_to_delivery") val remainingToDelivery: Double? = null,
    @Json(name = "remaining_to_free_delivery") val remainingToFreeDelivery: Double? = null,
    @Json(name = "has_delivery") val hasDelivery: Boolean = false,
    @Json(name = "has_free_delivery") val hasFreeDelivery: Boolean = false,
    @Json(name = "qualifies_for_delivery") val qualifiesForDelivery: Boolean = false,
    @Json(name = "qualifies_for_free") val qualifiesForFree: Boolean = false
)
