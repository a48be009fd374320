/*
 * Shipping line request body; only methodId is required, while title, total and instance id fall
 * back to their declared defaults.
 */
package com.example.data.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ShippingLineRequest(
    @Json(name = "method_id") val methodId: String,
    @Json(name = "method_title") val methodTitle: String = "Envío",
    @Json(name = "total") val total: String = "0.00",
    @Json(name = "instance_id") val instanceId: String? = null
)
