/*
 * Renders a product page: images with a selectable gallery, price, stock text, variation chips, a
 * quantity stepper, an add-to-cart button, reviews and three lists of other products. The screen
 * reads one ui state from the view model and forwards every user action back to it. A launched
 * effect keyed on the product id starts the load. Adding to the cart takes callbacks, which fire
 * haptics and snackbars in the remembered scope and may lead on to the cart or to sign-in.
 */
package com.example.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.example.data.dto.ProductDto
import com.example.util.HapticHelper
import kotlinx.coroutines.launch

/**
 * The view model key includes the product id, so each product gets its own view model and opening
 * a related product does not reuse this one's state.
 */
@Composable
fun ProductDetailScreen(
    productId: Long,
    snackbarHostState: SnackbarHostState,
    onOpenProduct: (Long) -> Unit,
    onGoToCart: () -> Unit,
    onAuthRequired: () -> Unit,
    viewModel: ProductDetailViewModel = viewModel(key = "product_$productId")
) {
    val state by viewModel.uiState.collectAsState()
    val scope = rememberCoroutineScope()
    val context = LocalContext.current

    // Runs the load on first composition and again whenever productId changes.
    LaunchedEffect(productId) { viewModel.loadProduct(productId) }

    val product = state.product
    when {
        // The spinner shows only while nothing is loaded; a reload with a product already present
        // keeps the page visible.
        state.isLoading && product == null -> LoadingBox()
        // Reached once loading ends without a product; retry goes back to the view model.
        product == null -> ErrorBox(state.errorMessage ?: "No se pudo cargar el producto") { viewModel.retry() }
        else -> Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp).testTag("product_detail"),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Tapping a thumbnail calls onImageSelected, which changes the displayImage shown
            // here.
            AsyncImage(model = state.displayImage, contentDescription = product.name, modifier = Modifier.fillMaxWidth().height(220.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                product.gallery.forEachIndexed { index, url ->
                    AsyncImage(
                        model = url,
                        contentDescription = "Imagen ${index + 1}",
                        modifier = Modifier.size(56.dp).clickable { viewModel.onImageSelected(url) }
                    )
                }
            }
            Text(product.name, style = MaterialTheme.typography.headlineSmall)
            Text(state.displayPriceText, style = MaterialTheme.typography.titleLarge, modifier = Modifier.testTag("product_price"))
            // In stock wins; otherwise a variable product with no variation chosen asks for a
            // choice, and anything else reads as sold out. For example, a variable product before
            // any chip is picked shows the prompt in the error colour.
            Text(
                if (state.inStock) "En stock" else if (state.isVariable && state.selectedVariation == null) "Elige una opción" else "Agotado",
                color = if (state.inStock) MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.error
            )
            product.variationAttributes.forEach { attr ->
                Text(attr.label.ifBlank { attr.name }, style = MaterialTheme.typography.titleSmall)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // A chip is selected when the slug stored under the attribute name equals its
                    // own slug; blank option labels fall back to the slug, and blank attribute
                    // labels to the name.
                    attr.options.forEach { option ->
                        FilterChip(
                            selected = state.selectedAttributes[attr.name] == option.slug,
                            onClick = { viewModel.onAttributeSelected(attr.name, option.slug) },
                            label = { Text(option.label.ifBlank { option.slug }) }
                        )
                    }
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Both buttons only call the view model; any limit on quantity is kept there.
                OutlinedButton(onClick = viewModel::onQuantityMinus, modifier = Modifier.testTag("quantity_minus")) { Text("-") }
                Text("${state.quantity}", style = MaterialTheme.typography.titleMedium, modifier = Modifier.testTag("quantity_value"))
                OutlinedButton(onClick = viewModel::onQuantityPlus, modifier = Modifier.testTag("quantity_plus")) { Text("+") }
            }
            // Disabled while the view model reports an add in progress.
            Button(
                onClick = {
                    viewModel.addToCart(
                        onSuccess = { message ->
                            HapticHelper.performAddToCart(context)
                            scope.launch {
                                // showSnackbar suspends until the snackbar is dismissed or its
                                // action is tapped, which is why it runs in a launched coroutine;
                                // only the action opens the cart.
                                val result = snackbarHostState.showSnackbar(CartSuccessSnackbarVisuals(message))
                                if (result == SnackbarResult.ActionPerformed) onGoToCart()
                            }
                        },
                        onError = { message -> scope.launch { showErrorSnackbar(snackbarHostState, message) } },
                        onAuthRequired = onAuthRequired
                    )
                },
                enabled = !state.isAddingToCart,
                modifier = Modifier.fillMaxWidth().testTag("add_to_cart")
            ) { Text("Agregar al carrito") }
            // A null or blank description is left out.
            product.description?.takeIf { it.isNotBlank() }?.let { Text(it, style = MaterialTheme.typography.bodyMedium) }
            if (state.reviews.isNotEmpty()) {
                Text("Opiniones (${state.reviews.size})", style = MaterialTheme.typography.titleMedium)
                // Each review shows one star per rating point, so a rating of 4 gives four stars,
                // then the reviewer and the text, with nulls shown as empty.
                state.reviews.forEach { review ->
                    Text("${"★".repeat(review.rating)} ${review.reviewer.orEmpty()}: ${review.review.orEmpty()}", style = MaterialTheme.typography.bodySmall)
                }
            }
            ProductSection("Productos relacionados", state.relatedProducts, onOpenProduct)
            ProductSection("También te puede interesar", state.upsellProducts, onOpenProduct)
            ProductSection("Complementa tu compra", state.crossSellProducts, onOpenProduct)
        }
    }
}

/**
 * Draws nothing, not even the title, when the list is empty; each row opens the tapped product by
 * id.
 */
@Composable
private fun ProductSection(title: String, products: List<ProductDto>, onOpenProduct: (Long) -> Unit) {
    if (products.isEmpty()) return
    Text(title, style = MaterialTheme.typography.titleMedium)
    products.forEach { ProductRow(it) { onOpenProduct(it.id) } }
}
