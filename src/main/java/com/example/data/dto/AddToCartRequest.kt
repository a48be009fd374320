/*
 * Request body for adding a product to the cart, with an optional variation and its chosen
 * attributes.
 */
package com.example.data.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * generateAdapter = false, so Moshi code generation makes no adapter for this class.
 */
@JsonClass(generateAdapter = false)
data class AddToCartRequest(
    @Json(name = "product_id") val productId: Long,
    @Json(name = "variation_id") val variationId: Long = 0,
    @Json(name = "quantity") val quantity: Int = 1,
    @Json(name = "variation") val variation: Map<String, String> = emptyMap()
)
