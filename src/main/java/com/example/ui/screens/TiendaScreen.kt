/*
 * Lists product categories from a TiendaViewModel and passes the chosen category id to the caller
 * through onOpenCatalog, where null means all products. The full-screen spinner or error replaces
 * the list only while no categories are held, so a reload that is running or has failed keeps the
 * old list on screen. The header's refresh button is disabled while state.isRefreshing is set.
 * LoadingBox and ErrorBox are public and are also used by the recipient screens.
 */
package com.example.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.data.dto.CategoryDto

@Composable
fun TiendaScreen(
    onOpenCatalog: (categoryId: Long?) -> Unit,
    viewModel: TiendaViewModel = viewModel()
) {
    val state by viewModel.uiState.collectAsState()

    Column(Modifier.fillMaxSize().testTag("tienda_screen")) {
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("Categorías", style = MaterialTheme.typography.titleLarge, modifier = Modifier.weight(1f))
            TextButton(onClick = { viewModel.refresh() }, enabled = !state.isRefreshing) { Text("Actualizar") }
        }
        when {
            // Both full-screen cases require an empty list; once categories are loaded, loading or
            // an error falls through to the list.
            state.isLoading && state.categories.isEmpty() -> LoadingBox()
            // Retry asks for a forced reload through loadCategories, while the header button calls
            // refresh().
            state.errorMessage != null && state.categories.isEmpty() ->
                ErrorBox(state.errorMessage!!) { viewModel.loadCategories(forceRefresh = true) }
            else -> LazyColumn(Modifier.fillMaxSize()) {
                item {
                    // The fixed first row uses level 0 and passes a null id, which opens the
                    // catalog without a category.
                    CategoryRow("Todos los productos", state.totalProducts, 0) { onOpenCatalog(null) }
                }
                // Roots and their children are flattened, with each root followed by its own
                // children. distinctBy keeps the first row for any repeated id, which the unique
                // LazyColumn keys require. For example, roots A (child B) and C (child B) give A,
                // B, C.
                items(state.categories.flatMap { listOf(it) + it.children }.distinctBy { it.id }, key = { it.id }) { category: CategoryDto ->
                    CategoryRow(category.name, category.displayCount, category.level.coerceAtLeast(if (category.isRoot) 0 else 1)) {
                        onOpenCatalog(category.id)
                    }
                }
            }
        }
    }
}

/**
 * One clickable row with the name and product count, followed by a divider.
 */
@Composable
private fun CategoryRow(name: String, count: Int, level: Int, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(start = (16 + level * 16).dp, end = 16.dp, top = 14.dp, bottom = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(name, style = MaterialTheme.typography.bodyLarge, modifier = Modifier.weight(1f))
        Text("$count productos", style = MaterialTheme.typography.bodySmall)
    }
    HorizontalDivider()
}

/** A centred spinner while a screen loads. */
@Composable
fun LoadingBox() {
    Column(Modifier.fillMaxSize(), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
        CircularProgressIndicator()
    }
}

/** A screen's error with the way to try again. */
@Composable
fun ErrorBox(message: String, onRetry: () -> Unit) {
    Column(
        Modifier.fillMaxSize().padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically)
    ) {
        Text(message, style = MaterialTheme.typography.bodyLarge)
        Button(onClick = onRetry) { Text("Reintentar") }
    }
}
