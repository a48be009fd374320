/*
 * Stores the chosen recipient id in checkout state and then reloads shipping methods; for a null
 * id it first tries to get a user with an address into state.
 */
package com.example.ui.screens

import com.example.data.api.NetworkClient

import kotlinx.coroutines.flow.update

internal suspend fun selectDestinatario(model: CheckoutViewModel, id: Long?) {
    if (id == null) {
        val cachedUser = model._uiState.value.user
            ?: NetworkClient.sessionManager.currentUser.value
        // The profile is fetched only when neither state nor session holds a user with a non-blank
        // address; a failed fetch keeps the current user.
        if (cachedUser == null || cachedUser.address.isNullOrBlank()) {
            val freshUser = model.userRepo.me().getOrNull()
            if (freshUser != null) {
                model._uiState.update { it.copy(user = freshUser) }
            }
        }
    }
    // The id is set before the shipping reload is started.
    model._uiState.update { it.copy(selectedDestinatarioId = id) }
    model.reloadShippingMethods()
}
