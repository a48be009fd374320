/*
 * Holds the product detail screen's state in one StateFlow and changes it as data loads and the
 * user acts. loadProduct runs three fetches in order inside one coroutine: product, then reviews,
 * then related products. Each success merges into the state, and the product step also picks
 * starting attribute selections, a variation and an image. The attribute, image and quantity
 * handlers edit that state, and addToCart reads it to check the choice, send a cart request and
 * report back through the caller's callbacks. retry reloads using the id saved by the last
 * loadProduct call.
 */
package com.example.ui.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.example.data.api.NetworkClient
import com.example.data.dto.VariationDto
import com.example.data.repository.AppRepositories
import com.example.data.repository.CartRepository
import com.example.data.repository.ProductRepository
import com.example.data.session.SessionManager

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ProductDetailViewModel(
    private val productRepository: ProductRepository = AppRepositories.productRepository,
    private val cartRepository: CartRepository = AppRepositories.cartRepository,
    private val sessionManager: SessionManager = NetworkClient.sessionManager
) : ViewModel() {

    /**
     * Every change goes through update, so each edit applies to the latest state rather than to a
     * copy read earlier.
     */
    private val _uiState = MutableStateFlow(ProductDetailUiState())
    val uiState: StateFlow<ProductDetailUiState> = _uiState.asStateFlow()

    /**
     * Stays 0 until loadProduct is called, and retry treats 0 or less as nothing to reload.
     */
    private var currentProductId: Long = 0L

    fun loadProduct(productId: Long) {
        currentProductId = productId
        viewModelScope.launch {
            // Clears only the three product lists, so the product, reviews and selections from an
            // earlier load stay visible until the new fetch succeeds.
            _uiState.update {
                it.copy(isLoading = true, errorMessage = null, relatedProducts = emptyList(),
                    upsellProducts = emptyList(), crossSellProducts = emptyList())
            }

            // Fetch product detail
            productRepository.getProductDetail(productId)
                .onSuccess { product ->
                    // Build default attribute selections from product data
                    val defaultAttributes = mutableMapOf<String, String>()
                    // These are the attributes that tell variations apart, and the loop below
                    // fills in selections for them from the chosen variation.
                    val variationAttrs = product.variationAttributes

                    // First check product-level defaultAttributes
                    product.defaultAttributes.forEach { attr ->
                        if (attr.value.isNotBlank()) {
                            // Defaults with blank values are skipped, so such an attribute starts
                            // unselected unless a variation supplies a value below.
                            defaultAttributes[attr.name] = attr.value
                        }
                    }

                    // Try to find a matching variation with defaults
                    var initialVariation: VariationDto? = null
                    if (product.isVariable && product.variations.isNotEmpty()) {
                        if (defaultAttributes.isNotEmpty()) {
                            // This is tried only when at least one non-blank default exists, and
                            // it may return null when no variation matches.
                            initialVariation = product.findVariationForAttributes(defaultAttributes)
                        }
                        if (initialVariation == null) {
                            // Falls back to the first in-stock variation, then to the first
                            // variation of any kind; for variations [out, in, in], the second one
                            // is chosen.
                            initialVariation = product.variations.firstOrNull { it.inStock }
                                ?: product.variations.firstOrNull()
                        }
                        if (initialVariation != null) {
                            // For each attribute, takes the variation's value by name, or else the
                            // slug from attributesFull matched without regard to case. Non-blank
                            // results overwrite any default, so the selections match the chosen
                            // variation.
                            variationAttrs.forEach { attr ->
                                val attrValue = initialVariation.getAttributeValue(attr.name)
                                    ?: initialVariation.attributesFull.find {
                                        it.name.equals(attr.name, ignoreCase = true)
                                    }?.slug
                                if (attrValue != null && attrValue.isNotBlank()) {
                                    defaultAttributes[attr.name] = attrValue
                                }
                            }
                        }
                    }

                    // Uses the variation image if it is non-blank, then the product image, then
                    // the first gallery entry, and stays null if all are missing.
                    val initialImage = initialVariation?.image?.takeIf { it.isNotBlank() }
                        ?: product.image
                        ?: product.gallery.firstOrNull()

                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            errorMessage = null,
                            product = product,
                            selectedAttributes = defaultAttributes,
                            selectedVariation = initialVariation,
                            selectedImage = initialImage,
                            quantity = 1
                        )
                    }
                }
                .onFailure { error ->
                    _uiState.update {
                        // Any product already shown stays in the state next to the error message.
                        it.copy(isLoading = false, errorMessage = error.message ?: "No se pudo cargar el producto")
                    }
                }

            // Fetch reviews
            productRepository.getProductReviews(productId)
                .onSuccess { reviews ->
                    _uiState.update { it.copy(reviews = reviews) }
                }

            // Fetch related/upsells/cross-sells
            productRepository.getRelatedProducts(productId, 5)
                .onSuccess { related ->
                    _uiState.update {
                        // The reviews and related fetches run even when the product fetch failed,
                        // because they follow it in the same coroutine. Their failures change
                        // nothing, so the lists stay empty as cleared at the start.
                        it.copy(
                            relatedProducts = related.related,
                            upsellProducts = related.upsells,
                            crossSellProducts = related.crossSells
                        )
                    }
                }
        }
    }

    fun onAttributeSelected(attributeName: String, optionSlug: String) {
        // Does nothing until a product has loaded.
        val product = _uiState.value.product ?: return
        val newAttributes = _uiState.value.selectedAttributes.toMutableMap()
        newAttributes[attributeName] = optionSlug
        // Matches on the whole new map, so a combination no variation has sets selectedVariation
        // to null, and addToCart then rejects it for variable products.
        val matchedVariation = product.findVariationForAttributes(newAttributes)
        _uiState.update {
            // Keeps the current image when there is no match or the match has no non-blank image.
            it.copy(
                selectedAttributes = newAttributes,
                selectedVariation = matchedVariation,
                selectedImage = matchedVariation?.image?.takeIf { img -> img.isNotBlank() }
                    ?: it.selectedImage
            )
        }
    }

    fun onImageSelected(imageUrl: String) {
        _uiState.update { it.copy(selectedImage = imageUrl) }
    }

    /**
     * Stops at 99, the same upper limit that onQuantityChanged enforces.
     */
    fun onQuantityPlus() {
        _uiState.update { state ->
            if (state.quantity < 99) state.copy(quantity = state.quantity + 1) else state
        }
    }

    fun onQuantityMinus() {
        _uiState.update { state ->
            if (state.quantity > 1) state.copy(quantity = state.quantity - 1) else state
        }
    }

    fun onQuantityChanged(qty: Int) {
        // Clamps to the 1 to 99 range, so 0 becomes 1 and 150 becomes 99.
        _uiState.update { it.copy(quantity = qty.coerceIn(1, 99)) }
    }

    /**
     * Returns without calling any callback when no product is loaded. Otherwise, the checks run in
     * order (session, then selection, then stock) and each failure reports through one callback.
     */
    fun addToCart(onSuccess: (String) -> Unit, onError: (String) -> Unit, onAuthRequired: () -> Unit) {
        val state = _uiState.value
        val product = state.product ?: return

        // Check session
        if (!sessionManager.isSessionValid()) {
            // The session check comes before the selection and stock checks, so an invalid session
            // always goes to onAuthRequired first.
            onAuthRequired()
            return
        }

        if (product.isVariable) {
            val variation = state.selectedVariation
            if (variation == null) {
                onError("Por favor, selecciona una opci\u00f3n v\u00e1lida")
                return
            }
            if (!variation.inStock) {
                onError("La opci\u00f3n seleccionada est\u00e1 agotada")
                return
            }

            // Starts from the variation's own attributes and lets non-blank user selections
            // override them by key. For example, variation {color: ""} with selection {color: red}
            // sends color=red.
            val variationAttrs = mutableMapOf<String, String>()
            variationAttrs.putAll(variation.attributes)
            state.selectedAttributes.forEach { (key, value) ->
                if (value.isNotBlank()) {
                    variationAttrs[key] = value
                }
            }

            // The state is read before the launch, so the quantity sent and shown in the message
            // is the one at the moment of the tap.
            viewModelScope.launch {
                _uiState.update { it.copy(isAddingToCart = true) }
                cartRepository.addItem(
                    productId = product.id,
                    variationId = variation.id,
                    quantity = state.quantity,
                    variationAttributes = variationAttrs
                )
                    .onSuccess {
                        // isAddingToCart is cleared on both the success and failure paths before
                        // the callback runs.
                        _uiState.update { s -> s.copy(isAddingToCart = false) }
                        onSuccess("\u00a1${state.quantity}x agregado al carrito!")
                    }
                    .onFailure { error ->
                        _uiState.update { s -> s.copy(isAddingToCart = false) }
                        onError(error.message ?: "Error al agregar al carrito")
                    }
            }
        } else {
            if (!product.inStock) {
                onError("Este producto est\u00e1 agotado")
                return
            }
            viewModelScope.launch {
                _uiState.update { it.copy(isAddingToCart = true) }
                // Simple products are sent with variation id 0 and no attributes.
                cartRepository.addItem(
                    productId = product.id,
                    variationId = 0,
                    quantity = state.quantity,
                    variationAttributes = emptyMap()
                )
                    .onSuccess {
                        _uiState.update { s -> s.copy(isAddingToCart = false) }
                        onSuccess("\u00a1${state.quantity}x agregado al carrito!")
                    }
                    .onFailure { error ->
                        _uiState.update { s -> s.copy(isAddingToCart = false) }
                        onError(error.message ?: "Error al agregar al carrito")
                    }
            }
        }
    }

    fun retry() {
        // Does nothing if loadProduct was never called or was called with an id of 0 or less.
        if (currentProductId > 0) {
            loadProduct(currentProductId)
        }
    }
}
