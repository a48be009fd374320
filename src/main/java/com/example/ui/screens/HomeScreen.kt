package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.example.ui.components.StoreClosedBanner

@Composable
fun HomeScreen(
    storeViewModel: StoreViewModel,
    onOpenStore: () -> Unit
) {
    val storeStatus by storeViewModel.storeStatus.collectAsState()

    // Warms the repositories so the store opens with its data already fetched.
    LaunchedEffect(Unit) { preloadDataEffect() }

    Column(
        modifier = Modifier.fillMaxSize().padding(16.dp).testTag("home_screen"),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        storeStatus?.takeIf { it.closed }?.let { StoreClosedBanner(storeStatus = it) }
        Text("Bienvenido a TiendaEjemplo", style = MaterialTheme.typography.headlineSmall)
        Text("Productos frescos y delicias para los tuyos en Cuba.", style = MaterialTheme.typography.bodyMedium)
        Button(onClick = onOpenStore, modifier = Modifier.fillMaxWidth().testTag("home_open_store")) {
            Text("Ir a la tienda")
        }
    }
}
