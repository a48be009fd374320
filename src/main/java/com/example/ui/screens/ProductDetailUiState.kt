/*
 * Immutable state for a product detail screen, whose derived getters take price, image and stock
 * from the selected variation first and fall back to the product.
 */
package com.example.ui.screens

import com.example.data.dto.ProductDto
import com.example.data.dto.ReviewDto
import com.example.data.dto.VariationDto

data class ProductDetailUiState(
    val isLoading: Boolean = true,
    val errorMessage: String? = null,
    val product: ProductDto? = null,
    val reviews: List<ReviewDto> = emptyList(),
    val selectedAttributes: Map<String, String> = emptyMap(),
    val selectedVariation: VariationDto? = null,
    val quantity: Int = 1,
    val selectedImage: String? = null,
    val isAddingToCart: Boolean = false,
    val relatedProducts: List<ProductDto> = emptyList(),
    val upsellProducts: List<ProductDto> = emptyList(),
    val crossSellProducts: List<ProductDto> = emptyList()
) {
    val isVariable: Boolean get() = product?.isVariable == true

    val displayPrice: Double
        get() = selectedVariation?.price ?: product?.displayPrice ?: 0.0

    /**
     * A selected variation's price is formatted here, so 12.5 becomes "$12.50"; otherwise the
     * product's own price text is used.
     */
    val displayPriceText: String
        get() = if (selectedVariation != null) "$${"%.2f".format(displayPrice)}" else product?.displayPriceText ?: "$0.00"

    /**
     * A blank variation image is skipped, so the chosen gallery image or the product image shows
     * instead.
     */
    val displayImage: String?
        get() = selectedVariation?.image?.takeIf { it.isNotBlank() } ?: selectedImage ?: product?.image

    val inStock: Boolean
        get() = when {
            product == null -> false
            isVariable -> selectedVariation?.inStock == true
            else -> product.inStock
        }

    val canAddToCart: Boolean
        get() {
            val p = product ?: return false
            if (!inStock) return false
            if (!isVariable) return true
            val v = selectedVariation ?: return false
            // Variable products also need a selected variation in stock and
            // areAllVariationAttributesSelected to accept the current attribute map.
            return v.inStock && p.areAllVariationAttributesSelected(selectedAttributes)
        }
}
