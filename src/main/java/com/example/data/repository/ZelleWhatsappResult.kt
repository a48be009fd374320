/*
 * Carries a Zelle WhatsApp request's outcome. The date and order may be null.
 */
package com.example.data.repository

import com.example.data.dto.OrderDto

data class ZelleWhatsappResult(
    val success: Boolean,
    val message: String,
    val requested: Boolean,
    val count: Int,
    val date: String?,
    val order: OrderDto?
)
