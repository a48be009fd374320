/*
 * Describes the cart the server returns: its lines, money totals, coupons, chosen shipping and
 * pickup needs, plus a derived pickup minimum.
 */
package com.example.data.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Money fields are Doubles that default to 0.0. The two chosen-method fields and the two
 * shipping-method fields are separate nullable keys, null unless the server sends them.
 * minPickupHours stays null when absent, and effectiveMinPickupHours turns that into 0: null gives
 * 0, 24 gives 24.
 */
@JsonClass(generateAdapter = true)
data class CartDto(
    @Json(name = "items") val items: List<CartItemDto> = emptyList(),
    @Json(name = "subtotal") val subtotal: Double = 0.0,
    @Json(name = "discount") val discount: Double = 0.0,
    @Json(name = "shipping") val shipping: Double = 0.0,
    @Json(name = "tax") val tax: Double = 0.0,
    @Json(name = "total") val total: Double = 0.0,
    @Json(name = "currency") val currency: String = "",
    @Json(name = "coupons") val coupons: List<String> = emptyList(),
    @Json(name = "item_count") val itemCount: Int = 0,
    @Json(name = "chosen_shipping_method_id") val chosenShippingMethodId: String? = null,
    @Json(name = "chosen_shipping_method_label") val chosenShippingMethodLabel: String? = null,
    @Json(name = "shipping_method_id") val shippingMethodId: String? = null,
    @Json(name = "shipping_method") val shippingMethod: String? = null,
    @Json(name = "requires_pickup") val requiresPickup: Boolean = false,
    @Json(name = "min_pickup_hours") val minPickupHours: Int? = null,
    @Json(name = "shipping_info") val shippingInfo: CartShippingInfoDto? = null
) {
    /** The cart's own minimum, or 0 when the server sends none. */
    val effectiveMinPickupHours: Int get() = minPickupHours ?: 0
}
