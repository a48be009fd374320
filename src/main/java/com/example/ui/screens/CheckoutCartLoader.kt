/*
 * Fetches the cart and stores it in the checkout UI state, recomputing the pickup error whenever
 * pickup is selected.
 */
package com.example.ui.screens

import kotlinx.coroutines.flow.update

internal suspend fun loadCheckoutCart(model: CheckoutViewModel) {
    // A failed fetch returns early, leaving the previous cart and any pickup error untouched.
    val dto = model.cartRepo.getCart().getOrNull() ?: return
    model._uiState.update { state ->
        state.copy(cart = dto).let { updated ->
            if (updated.isPickupSelected) {
                val min = dto.effectiveMinPickupHours
                // The validity check runs on the copy that already holds the new cart, so it
                // judges the freshly loaded data.
                updated.copy(
                    pickupError = if (!updated.isPickupValid())
                        "La fecha de recogida debe ser al menos $min horas posterior a la compra."
                    else null
                )
            } else updated
        }
    }
}
