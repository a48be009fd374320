/*
 * Drives a product catalog screen by keeping the typed query and one UI state, and loading
 * products from ProductRepository 20 at a time. Typing goes through a debounced collector started
 * in init. Submitting, picking a category, clearing, setting filters and paging start loads
 * directly. Every load runs through loadProducts, which sets the loading flags, fetches a page and
 * stores the results together with the search and category they were fetched for. Most direct
 * loads are kept in searchJob and cancel the previous one first, so an older request is less
 * likely to overwrite a newer one.
 */
package com.example.ui.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.repository.AppRepositories
import com.example.data.repository.ProductRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The repository defaults to the shared AppRepositories instance, so the screen can build this
 * with no arguments while a caller can pass another repository.
 */
class CatalogViewModel(
    private val productRepository: ProductRepository = AppRepositories.productRepository
) : ViewModel() {

    /**
     * Holds the raw text as typed, untrimmed; uiState.activeSearch instead records the query the
     * listed products were actually loaded with.
     */
    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

    /**
     * Starts as loading because init immediately requests page 1.
     */
    private val _uiState = MutableStateFlow(CatalogUiState(isLoading = true))
    val uiState: StateFlow<CatalogUiState> = _uiState.asStateFlow()

    /**
     * Handle of the latest directly launched load; callers cancel it before assigning a new one.
     */
    private var searchJob: Job? = null

    init {
        loadCategories()
        loadInitialProducts()

        // Debounce search updates as the user types
        viewModelScope.launch {
            // For example, typing "s", "sh", "shoe" less than 300 ms apart produces one load for
            // "shoe", while a blank query passes at once; collectLatest also abandons a running
            // block when a newer query arrives.
            _searchQuery
                .drop(1) // Skip initial empty value
                .debounce { query -> if (query.isBlank()) 0L else 300L } // Blank queries apply immediately, others after 300ms
                .distinctUntilChanged()
                .collectLatest { query ->
                    val cleanQuery = query.trim().ifBlank { null }
                    // Only reload when the query differs from the active search
                    if (cleanQuery != _uiState.value.activeSearch) {
                        searchJob?.cancel()
                        // Runs inside this collector rather than through searchJob, so only the
                        // cancel above stops a competing direct load.
                        loadProducts(search = cleanQuery, categoryId = _uiState.value.activeCategoryId, page = 1, isLoadMore = false)
                    }
                }
        }
    }

    private fun loadInitialProducts() {
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            loadProducts(search = null, categoryId = null, page = 1, isLoadMore = false)
        }
    }

    // Applies category and search filters, reloading products when either changes
    fun initFilters(categoryId: Long?, search: String?) {
        val cleanSearch = search?.trim()?.ifBlank { null }
        // A null category or a blank search never counts as a change, so initFilters can set
        // filters but not clear them; initFilters(null, "  ") returns at once.
        val categoryChanged = categoryId != null && categoryId != _uiState.value.activeCategoryId
        val searchChanged = !cleanSearch.isNullOrBlank() && cleanSearch != _searchQuery.value
        
        if (!categoryChanged && !searchChanged) return

        if (categoryId != null && categoryId != _uiState.value.activeCategoryId) {
            _uiState.update { it.copy(activeCategoryId = categoryId) }
        }
        if (!cleanSearch.isNullOrBlank() && cleanSearch != _searchQuery.value) {
            _searchQuery.value = cleanSearch
        }
        
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            // Whichever argument was null falls back to the current query or category.
            val actualSearch = cleanSearch ?: _searchQuery.value.trim().ifBlank { null }
            val actualCategory = categoryId ?: _uiState.value.activeCategoryId
            loadProducts(search = actualSearch, categoryId = actualCategory, page = 1, isLoadMore = false)
        }
    }

    fun onSearchQueryChanged(newQuery: String) {
        _searchQuery.value = newQuery
        // Clearing the field while results are filtered reloads the unfiltered list at once
        // instead of waiting for the debounce.
        if (newQuery.isBlank() && _uiState.value.activeSearch != null) {
            clearSearch()
        }
    }

    /**
     * Reloads even when the query matches the active search.
     */
    fun onSearchSubmit() {
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            val cleanQuery = _searchQuery.value.trim().ifBlank { null }
            loadProducts(search = cleanQuery, categoryId = _uiState.value.activeCategoryId, page = 1, isLoadMore = false)
        }
    }

    /**
     * A null id means no category filter; the current typed text is kept as the search.
     */
    fun onCategorySelected(categoryId: Long?) {
        _uiState.update { it.copy(activeCategoryId = categoryId) }
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            loadProducts(search = _searchQuery.value.trim().ifBlank { null }, categoryId = categoryId, page = 1, isLoadMore = false)
        }
    }

    fun clearSearch() {
        _searchQuery.value = ""
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            loadProducts(search = null, categoryId = _uiState.value.activeCategoryId, page = 1, isLoadMore = false)
        }
    }

    fun loadMore() {
        val currentState = _uiState.value
        // Skips while any load is running or when the last page is shown; with page 3 of 3 nothing
        // happens.
        if (currentState.isLoading || currentState.isLoadingMore || currentState.isSearchingInFlight || currentState.page >= currentState.totalPages) return

        // Stored in searchJob, so a new search cancels a next page of the old one.
        searchJob = viewModelScope.launch {
            // Uses the search and category of the products already shown, not the typed text, so
            // new pages match the list they extend.
            loadProducts(
                search = currentState.activeSearch,
                categoryId = currentState.activeCategoryId,
                page = currentState.page + 1,
                isLoadMore = true
            )
        }
    }

    private fun loadCategories() {
        viewModelScope.launch {
            // On failure nothing is written, so categories keep their previous value.
            productRepository.getCategories(activeOnly = true, isRefresh = true)
                .onSuccess { 
                    _uiState.update { s -> s.copy(categories = it) }
                }
        }
    }

    private suspend fun loadProducts(
        search: String?,
        categoryId: Long?,
        page: Int = 1,
        isLoadMore: Boolean = false
    ) {
        if (isLoadMore) {
            _uiState.update { it.copy(isSearchingInFlight = true) }
        } else {
            // With an empty list the screen gets the full loading indicator; otherwise the old
            // products stay visible and only isLoadingMore is set.
            val isCurrentlyEmpty = _uiState.value.products.isEmpty()
            _uiState.update { 
                it.copy(
                    isLoading = isCurrentlyEmpty, // Solo indicador global si no hay productos previos
                    isLoadingMore = !isCurrentlyEmpty, 
                    error = null
                ) 
            }
        }

        // The page size is fixed at 20 for every request.
        productRepository.getProducts(page = page, perPage = 20, search = search, categoryId = categoryId)
            .onSuccess { paginatedResponse ->
                val updatedProducts = if (isLoadMore) {
                    // Appends to the list as it is when the response arrives.
                    _uiState.value.products + paginatedResponse.products
                } else {
                    paginatedResponse.products
                }
                _uiState.update { currentState ->
                    // Commit search/category and data together so the screen never sees stale data under a new query
                    currentState.copy(
                        products = updatedProducts,
                        total = paginatedResponse.total,
                        page = paginatedResponse.page,
                        totalPages = paginatedResponse.totalPages,
                        activeSearch = search,
                        activeCategoryId = categoryId,
                        isLoading = false,
                        isLoadingMore = false,
                        isSearchingInFlight = false,
                        error = null
                    )
                }
            }
            .onFailure { error ->
                _uiState.update { currentState ->
                    currentState.copy(
                        activeSearch = search,
                        isLoading = false,
                        isLoadingMore = false,
                        isSearchingInFlight = false,
                        error = error.message ?: "Error al cargar productos"
                    )
                }
            }
    }
}
