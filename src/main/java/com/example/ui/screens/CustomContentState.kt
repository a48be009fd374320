/*
 * Models the three load states of the custom content; only Content carries the loaded fields.
 */
package com.example.ui.screens

import com.example.data.dto.CustomContentFields

/**
 * Estado de carga del contenido custom.
 */
sealed interface CustomContentState {
    data object Loading : CustomContentState
    data class Content(val fields: CustomContentFields) : CustomContentState
    data object Error : CustomContentState
}
