/*
 * Carries a Zelle confirmation's outcome: success flag, message and order.
 */
package com.example.data.repository

import com.example.data.dto.OrderDto

data class ZelleConfirmationResult(
    val success: Boolean,
    val message: String,
    val order: OrderDto
)
