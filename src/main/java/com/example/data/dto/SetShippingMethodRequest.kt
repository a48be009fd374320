/*
 * Request body carrying one required shipping method id under the key method_id.
 */
package com.example.data.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SetShippingMethodRequest(
    @Json(name = "method_id") val methodId: String,
)
