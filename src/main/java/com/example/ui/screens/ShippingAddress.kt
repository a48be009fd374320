package com.example.ui.screens

/**
 * Dirección de envío.
 */
data class ShippingAddress(
    val country: String  = "CU",
    val state: String   = "",
    val city: String    = "",
    val postcode: String = ""
)
