/*
 * Holds an add-to-cart snackbar's message and two callbacks, one for keep shopping and one for go
 * to cart; by default it has no action label or dismiss button and shows indefinitely.
 */
package com.example.ui.components

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarVisuals

class AddToCartSnackbarVisuals(
    override val message: String,
    val onKeepShopping: () -> Unit,
    val onGoToCart: () -> Unit,
    override val actionLabel: String? = null,
    override val withDismissAction: Boolean = false,
    override val duration: SnackbarDuration = SnackbarDuration.Indefinite
) : SnackbarVisuals
