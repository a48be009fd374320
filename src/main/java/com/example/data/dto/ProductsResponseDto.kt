/*
 * Paged product list response; every field has a default, so a JSON object missing any of these
 * keys still deserialises.
 */
package com.example.data.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProductsResponseDto(
    @Json(name = "products") val products: List<ProductDto> = emptyList(),
    @Json(name = "page") val page: Int = 1,
    @Json(name = "per_page") val perPage: Int = 20,
    @Json(name = "total") val total: Int = 0,
    @Json(name = "total_pages") val totalPages: Int = 1
)
