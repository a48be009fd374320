package com.example.ui.screens

import com.example.data.repository.AppRepositories

/**
 * Pre-carga silenciosa de productos y categorías.
 * Si falla la carga de productos, no se intentan las categorías.
 */
suspend fun preloadDataEffect() {
    try {
        // Results are discarded; any exception ends the preload silently.
        AppRepositories.productRepository.getProducts(page = 1, perPage = 10)
        AppRepositories.productRepository.getCategories()
    } catch (e: Exception) {}
}
