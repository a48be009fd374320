/*
 * Category screen state: starts loading, with no categories, a zero total and no error.
 */
package com.example.ui.screens

import com.example.data.dto.CategoryDto

data class TiendaUiState(
    val isLoading: Boolean = true,
    val isRefreshing: Boolean = false,
    val categories: List<CategoryDto> = emptyList(),
    val totalProducts: Int = 0,
    val errorMessage: String? = null
)
