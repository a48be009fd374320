/*
 * Models one order line item read from JSON, mapping snake_case keys to properties; every property
 * except productId has a default used when its key is absent.
 */
package com.example.data.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OrderItemDto(
    @Json(name = "name") val name: String = "",
    @Json(name = "product_id") val productId: Long,
    @Json(name = "variation_id") val variationId: Long = 0,
    @Json(name = "quantity") val quantity: Int = 1,
    @Json(name = "subtotal") val subtotal: Double = 0.0,
    @Json(name = "total") val total: Double = 0.0,
    @Json(name = "image") val image: String? = null
)
