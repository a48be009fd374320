package com.example.ui.screens

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarVisuals

/**
 * Representación visual del Snackbar de "Agregado al carrito", con la opción
 * de ver el carrito o seguir comprando.
 */
class CartSuccessSnackbarVisuals(
    override val message: String,
    override val actionLabel: String? = "Ver Carrito",
    val continueShoppingLabel: String = "Seguir comprando",
    override val withDismissAction: Boolean = false,
    override val duration: SnackbarDuration = SnackbarDuration.Long
) : SnackbarVisuals
