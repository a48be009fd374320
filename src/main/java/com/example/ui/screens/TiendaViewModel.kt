/*
 * Loads categories and a product total for the category screen and publishes them through a
 * StateFlow. Construction triggers a load, and refresh forces one. Successful results go into
 * companion fields shared by every instance, so a new instance created within five minutes of a
 * successful fetch reuses them without calling the repository. The total comes from the products
 * endpoint when it is positive, and otherwise from the sum of the category counts.
 */
package com.example.ui.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.dto.CategoryDto
import com.example.data.repository.AppRepositories
import com.example.data.repository.ProductRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * ViewModel de la pantalla de categorias.
 * Cache estatica de las categorias para recuperarlas al instante si volvemos a entrar.
 */
class TiendaViewModel(
    private val productRepo: ProductRepository = AppRepositories.productRepository
) : ViewModel() {

    companion object {
        private const val CACHE_DURATION_MS = 300_000L // 5 minutos
        /**
         * Written only on success, so a failed load never clears or replaces a previous cache.
         */
        private var cachedCategories: List<CategoryDto>? = null
        private var cachedTotalProducts: Int = 0
        private var lastFetchTimeMs: Long = 0L
    }

    private val _uiState = MutableStateFlow(TiendaUiState())
    val uiState: StateFlow<TiendaUiState> = _uiState.asStateFlow()

    init { loadCategories(forceRefresh = false) }

    /**
     * Carga categorias combinando:
     *  - la lista de categorias con su conteo.
     *  - el `total` de la primera pagina de productos.
     * Si ese `total` no es positivo o falla, se usa la suma de los conteos de las categorias.
     */
    fun loadCategories(forceRefresh: Boolean = false) {
        val now = System.currentTimeMillis()
        // Example: a fetch at time t is reused by a call at t+120000, but a call at t+300000 goes
        // to the repository again.
        if (!forceRefresh &&
            cachedCategories != null &&
            (now - lastFetchTimeMs) < CACHE_DURATION_MS) {
            _uiState.update { it.copy(
                isLoading = false,
                isRefreshing = false,
                categories = cachedCategories!!,
                totalProducts = cachedTotalProducts,
                errorMessage = null
            )}
            return
        }
        viewModelScope.launch {
            // A refresh keeps the current list visible under a refresh indicator, while a normal
            // load shows the loading state instead.
            if (forceRefresh) _uiState.update { it.copy(isRefreshing = true, errorMessage = null) }
            else _uiState.update { it.copy(isLoading = true, errorMessage = null) }
            // On failure, copy leaves the categories and total already shown in place and only
            // sets the error.
            productRepo.getCategories(includeCount = true)
                .onSuccess { categories ->
                    // Pedimos page 1 para leer `total`.
                    val totalFromProductsEndpoint = productRepo.getProducts(page = 1)
                        .getOrNull()?.total?.takeIf { it > 0 }

                    // Example: counts 3 and 5 with a products total of 0, or a failed products
                    // call, give 8.
                    val totalProducts = totalFromProductsEndpoint
                        ?: categories.sumOf { it.count }

                    cachedCategories = categories
                    cachedTotalProducts = totalProducts
                    // Stamped after both requests finish, so the five minutes start when the data
                    // arrives.
                    lastFetchTimeMs = System.currentTimeMillis()

                    _uiState.update { it.copy(
                        isLoading = false,
                        isRefreshing = false,
                        categories = categories,
                        totalProducts = totalProducts,
                        errorMessage = null
                    )}
                }
                .onFailure { e ->
                    _uiState.update { it.copy(
                        isLoading = false,
                        isRefreshing = false,
                        errorMessage = e.message ?: "Error al cargar las categorías"
                    )}
                }
        }
    }

    /**
     * Always skips the cache check.
     */
    fun refresh() = loadCategories(forceRefresh = true)
}
