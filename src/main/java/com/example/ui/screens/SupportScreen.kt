/*
 * Shows the support text from a CustomContentViewModel and switches on its state between a
 * spinner, an error with a retry button, and a scrolling column. Both the retry button and the
 * refresh button call the same viewModel.refresh().
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

@Composable
fun SupportScreen(viewModel: CustomContentViewModel = viewModel()) {
    val state by viewModel.state.collectAsState()
    // Binding the state to s lets the Content branch smart-cast and read s.fields, which the
    // delegated state property cannot do.
    when (val s = state) {
        CustomContentState.Loading -> LoadingBox()
        CustomContentState.Error -> ErrorBox("No se pudo cargar la información de soporte") { viewModel.refresh() }
        is CustomContentState.Content -> Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp).testTag("support_screen"),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text("Soporte", style = MaterialTheme.typography.headlineSmall)
            // Up to five fields are shown in this fixed order, and blank ones are dropped so they
            // leave no gap; if all five are blank, only the heading and the refresh button remain.
            listOf(s.fields.field1, s.fields.field2, s.fields.field3, s.fields.field4, s.fields.field5)
                .filter { it.isNotBlank() }
                .forEach { Text(it, style = MaterialTheme.typography.bodyLarge) }
            TextButton(onClick = { viewModel.refresh() }) { Text("Actualizar") }
        }
    }
}
