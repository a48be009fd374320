package com.example.ui.screens

import com.example.data.dto.CategoryDto
import com.example.data.dto.ProductDto

/**
 * Estado inmutable de la pantalla de Catálogo. Contiene tanto los datos cargados
 * como los filtros UI activos (búsqueda y categoría).
 */
data class CatalogUiState(
    // Carga inicial (primera página o refresco completo).
    val isLoading: Boolean = false,
    // Búsqueda en curso.
    val isSearchingInFlight: Boolean = false,
    // Carga incremental de más productos.
    val isLoadingMore: Boolean = false,
    // Productos cargados.
    val products: List<ProductDto> = emptyList(),
    // Categorías disponibles.
    val categories: List<CategoryDto> = emptyList(),
    val total: Int = 0,
    val page: Int = 1,
    val totalPages: Int = 1,
    // Filtros UI: qué búsqueda y categoría están activas en este momento.
    val activeSearch: String? = null,
    val activeCategoryId: Long? = null,
    val error: String? = null
) {
    /** Indicador derivado para la UI: vacío cuando no hay carga en curso, ni productos, ni error. */
    val isEmpty: Boolean get() = !isLoading && !isSearchingInFlight && products.isEmpty() && error == null

    /** Indicador derivado: hay una búsqueda activa con texto no vacío. */
    val isSearching: Boolean get() = activeSearch != null && activeSearch.isNotBlank()
}
