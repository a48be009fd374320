/*
 * Shows a searchable, category-filtered, paged product list backed by CatalogViewModel. Navigation
 * arguments go to the view model once per change; after that, typing, submitting, clearing, chip
 * taps and "load more" each call a view-model method. The screen renders the two state flows it
 * collects. A single when picks loading, error, empty or list, and each product is drawn by
 * ProductRow.
 */
package com.example.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.example.data.dto.ProductDto

/**
 * The view model defaults to the one from the current ViewModelStoreOwner, so it survives
 * recomposition.
 */
@Composable
fun CatalogScreen(
    categoryId: Long?,
    search: String?,
    onOpenProduct: (Long) -> Unit,
    viewModel: CatalogViewModel = viewModel()
) {
    val state by viewModel.uiState.collectAsState()
    // The text field is bound to this flow, while the empty-result message quotes
    // state.activeSearch.
    val query by viewModel.searchQuery.collectAsState()

    // Runs again only when categoryId or search changes, not on every recomposition.
    LaunchedEffect(categoryId, search) { viewModel.initFilters(categoryId, search) }

    Column(Modifier.fillMaxSize().testTag("catalog_screen")) {
        OutlinedTextField(
            value = query,
            onValueChange = viewModel::onSearchQueryChanged,
            label = { Text("Buscar productos") },
            singleLine = true,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(onSearch = { viewModel.onSearchSubmit() }),
            trailingIcon = {
                if (query.isNotEmpty()) {
                    // The clear icon appears only while the query has text.
                    IconButton(onClick = viewModel::clearSearch) { Icon(Icons.Filled.Clear, "Borrar búsqueda") }
                }
            },
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp).testTag("catalog_search")
        )
        LazyRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            modifier = Modifier.padding(horizontal = 16.dp)
        ) {
            // "Todas" is selected when no category is active, and tapping it passes null.
            item {
                FilterChip(selected = state.activeCategoryId == null, onClick = { viewModel.onCategorySelected(null) }, label = { Text("Todas") })
            }
            // Chips are keyed by category id; duplicate ids would make the lazy row throw.
            items(state.categories, key = { it.id }) { category ->
                FilterChip(
                    selected = state.activeCategoryId == category.id,
                    onClick = { viewModel.onCategorySelected(category.id) },
                    label = { Text(category.name) }
                )
            }
        }
        when {
            // Loading and error replace the list only when there are no products yet, so a load
            // with products already on screen keeps the list visible. The !! relies on the null
            // check in the same condition, and retry submits the search again.
            state.isLoading && state.products.isEmpty() -> LoadingBox()
            state.error != null && state.products.isEmpty() -> ErrorBox(state.error!!) { viewModel.onSearchSubmit() }
            // The message quotes the active search when one is running, otherwise it is generic.
            state.isEmpty -> Text(
                if (state.isSearching) "No se encontraron productos para \"${state.activeSearch}\"" else "No hay productos",
                modifier = Modifier.padding(24.dp)
            )
            else -> LazyColumn(Modifier.fillMaxSize().testTag("catalog_list")) {
                // The header shows state.total rather than the number of products loaded.
                item { Text("${state.total} productos", style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(16.dp)) }
                items(state.products, key = { it.id }) { product -> ProductRow(product) { onOpenProduct(product.id) } }
                // The button shows while pages remain: on page 2 of 3 it appears, on page 3 of 3
                // it does not.
                if (state.page < state.totalPages) {
                    item {
                        // Disabled during a load, so repeated taps do not send repeated requests.
                        OutlinedButton(
                            onClick = viewModel::loadMore,
                            enabled = !state.isLoadingMore,
                            modifier = Modifier.fillMaxWidth().padding(16.dp).testTag("catalog_load_more")
                        ) { Text(if (state.isLoadingMore) "Cargando..." else "Cargar más") }
                    }
                }
            }
        }
    }
}

/** One product of a list: image, name and price; opens the product. */
@Composable
fun ProductRow(product: ProductDto, onClick: () -> Unit) {
    // clickable comes before padding, so the whole padded row responds to taps.
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        AsyncImage(model = product.image, contentDescription = product.name, modifier = Modifier.size(56.dp))
        Column(Modifier.weight(1f)) {
            Text(product.name, style = MaterialTheme.typography.bodyLarge)
            // Out-of-stock products stay in the list with a label in the theme's error colour.
            if (!product.inStock) Text("Agotado", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error)
        }
        // The price text comes ready from the product, not from money.
        Text(product.displayPriceText, style = MaterialTheme.typography.titleSmall)
    }
    // A divider follows every row, including the last.
    HorizontalDivider()
}
