/*
 * Describes one cart line as the server sends it, identified by its own string key.
 */
package com.example.data.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * key and productId have no default, so a generated adapter rejects a line lacking either. inStock
 * defaults to true, requiresPickup to false, and attributes to an empty map.
 */
@JsonClass(generateAdapter = true)
data class CartItemDto(
    @Json(name = "key") val key: String,
    @Json(name = "product_id") val productId: Long,
    @Json(name = "variation_id") val variationId: Long = 0L,
    @Json(name = "name") val name: String = "",
    @Json(name = "quantity") val quantity: Int = 0,
    @Json(name = "price") val price: Double = 0.0,
    @Json(name = "subtotal") val subtotal: Double = 0.0,
    @Json(name = "total") val total: Double = 0.0,
    @Json(name = "image") val image: String? = null,
    @Json(name = "attributes") val attributes: Map<String, String> = emptyMap(),
    @Json(name = "in_stock") val inStock: Boolean = true,
    @Json(name = "category_ids") val categoryIds: List<Long> = emptyList(),
    @Json(name = "categories") val categories: List<String> = emptyList(),
    @Json(name = "requires_pickup") val requiresPickup: Boolean = false
)

