/*
 * Groups three lists of ProductDto from one response, and each list is empty when its key is
 * missing.
 */
package com.example.data.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RelatedProductsResponse(
  @Json(name = "related") val related: List<ProductDto> = emptyList(),
  @Json(name = "upsells") val upsells: List<ProductDto> = emptyList(),
  @Json(name = "cross_sells") val crossSells: List<ProductDto> = emptyList()
)
