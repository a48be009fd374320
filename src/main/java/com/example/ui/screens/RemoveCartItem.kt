/*
 * Asks the cart repository to remove one item by its key, and shows a snackbar with the error
 * message only when that fails.
 */
package com.example.ui.screens

import androidx.compose.material3.SnackbarHostState
import com.example.data.dto.CartItemDto
import com.example.data.repository.AppRepositories

internal suspend fun removeCartItem(
    item: CartItemDto,
    snackbarHostState: SnackbarHostState
) {
    AppRepositories.cartRepository.removeItem(item.key)
        .onFailure { error ->
            snackbarHostState.showSnackbar(error.message ?: "Error al eliminar")
        }
}
