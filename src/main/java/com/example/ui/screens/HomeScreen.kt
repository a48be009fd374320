/*
 * Builds the landing screen: a store-closed banner, a greeting, a button into the store and one
 * button per root category. The store status comes from the view model's flow. Categories are
 * fetched in a launched effect that runs after the preload, each time the screen enters
 * composition, and are held in remembered state. Taps are handed back to the caller through the
 * two callbacks.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.example.data.dto.CategoryDto
import com.example.data.repository.AppRepositories
import com.example.ui.components.StoreClosedBanner

@Composable
fun HomeScreen(
    storeViewModel: StoreViewModel,
    onOpenStore: () -> Unit,
    onOpenCategory: (Long) -> Unit
) {
    // Nullable until the view model has a status; the banner below stays hidden while it is null.
    val storeStatus by storeViewModel.storeStatus.collectAsState()
    // Starts empty, so no category buttons appear until the fetch below has finished.
    var categories by remember { mutableStateOf<List<CategoryDto>>(emptyList()) }

    // Runs the silent preload, then fetches the categories Home shows.
    LaunchedEffect(Unit) {
        preloadDataEffect()
        // A failed fetch becomes an empty list, so Home shows no categories and no error; only
        // entries with isRoot set are kept.
        categories = AppRepositories.productRepository.getCategories().getOrNull().orEmpty().filter { it.isRoot }
    }

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp).testTag("home_screen"),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        storeStatus?.takeIf { it.closed }?.let { StoreClosedBanner(storeStatus = it) }
        Text("Bienvenido a TiendaEjemplo", style = MaterialTheme.typography.headlineSmall)
        Text("Productos frescos y delicias para los tuyos en Cuba.", style = MaterialTheme.typography.bodyMedium)
        Button(onClick = onOpenStore, modifier = Modifier.fillMaxWidth().testTag("home_open_store")) {
            Text("Ir a la tienda")
        }
        // Each button passes the category's id, not its name, to onOpenCategory.
        categories.forEach { category ->
            OutlinedButton(onClick = { onOpenCategory(category.id) }, modifier = Modifier.fillMaxWidth()) {
                Text(category.name)
            }
        }
    }
}
