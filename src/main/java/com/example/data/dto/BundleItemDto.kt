/*
 * Holds one bundle line decoded from snake_case JSON keys; only productId and name lack defaults,
 * so decoding fails when either key is missing.
 */
package com.example.data.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * BundleItemDtoJsonAdapter's mask bits follow this parameter order, so reordering parameters
 * changes its checks.
 */
@JsonClass(generateAdapter = true)
data class BundleItemDto(
    @Json(name = "product_id")   val productId: Long,
    @Json(name = "variation_id") val variationId: Long    = 0L,
    @Json(name = "name")         val name: String,
    @Json(name = "quantity")     val quantity: Int        = 1,
    @Json(name = "price")        val price: Double?       = null,
    @Json(name = "line_total")   val lineTotal: Double?   = null,
    @Json(name = "image")        val image: String?       = null,
    @Json(name = "in_stock")     val inStock: Boolean     = true,
    @Json(name = "optional")     val optional: Boolean    = false,
    @Json(name = "hidden")       val hidden: Boolean      = false
)
