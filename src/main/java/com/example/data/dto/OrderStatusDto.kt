/*
 * Holds an order's status as it is carried in JSON. id is the only property without a default, so
 * it alone must appear in the input.
 */
package com.example.data.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * generateAdapter = true pairs this class with OrderStatusDtoJsonAdapter.
 */
@JsonClass(generateAdapter = true)
data class OrderStatusDto(
    @Json(name = "id") val id: Long,
    @Json(name = "number") val number: String = "",
    @Json(name = "status") val status: String = "",
    @Json(name = "is_paid") val isPaid: Boolean = false,
    @Json(name = "is_failed") val isFailed: Boolean = false,
    @Json(name = "needs_review") val needsReview: Boolean = false,
    @Json(name = "is_pending") val isPending: Boolean = false,
    @Json(name = "total") val total: Double = 0.0,
    @Json(name = "currency") val currency: String = "USD",
    @Json(name = "date_paid") val datePaid: String? = null
)
