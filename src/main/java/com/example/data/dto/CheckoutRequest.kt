/*
 * Describes the JSON body of a checkout call and maps each property to a snake_case key. Only
 * billing and paymentMethod have no default, and CheckoutRequestJsonAdapter reads and writes this
 * class.
 */
package com.example.data.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * shippingMethod and methodId default to shippingMethodId, so passing only shippingMethodId fills
 * all three fields, while an explicit null still overrides that copy.
 */
@JsonClass(generateAdapter = true)
data class CheckoutRequest(
    @Json(name = "billing") val billing: AddressDto,
    @Json(name = "destinatario_id") val destinatarioId: Long? = null,
    @Json(name = "shipping") val shipping: AddressDto? = null,
    @Json(name = "payment_method") val paymentMethod: String,
    @Json(name = "customer_note") val customerNote: String? = null,
    @Json(name = "shipping_method_id") val shippingMethodId: String? = null,
    @Json(name = "shipping_method") val shippingMethod: String? = shippingMethodId,
    @Json(name = "method_id") val methodId: String? = shippingMethodId,
    @Json(name = "shipping_lines") val shippingLines: List<ShippingLineRequest>? = null,
    @Json(name = "shipping_total") val shippingTotal: Double? = null,
    @Json(name = "total") val total: Double? = null
)
