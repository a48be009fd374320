/*
 * Describes one catalogue product as the server sends it, from prices and stock through
 * attributes, variations and bundle data, and derives what screens show. Price text falls back
 * from the current price to a price range, then to the regular price. Variation lookup takes a map
 * of attribute name to chosen value. Completeness is checked only against attributes marked for
 * variation.
 */
package com.example.data.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * id is the only field without a default, so a reply lacking it fails to parse. The price fields
 * are nullable, so a missing price stays distinct from zero until displayPrice falls back.
 */
@JsonClass(generateAdapter = true)
data class ProductDto(
    @Json(name = "id") val id: Long,
    @Json(name = "type") val type: String = "",
    @Json(name = "date_modified") val dateModified: String? = null,
    @Json(name = "name") val name: String = "",
    @Json(name = "slug") val slug: String = "",
    @Json(name = "permalink") val permalink: String = "",
    @Json(name = "sku") val sku: String = "",
    @Json(name = "price") val price: Double? = null,
    @Json(name = "regular_price") val regularPrice: Double? = null,
    @Json(name = "sale_price") val salePrice: Double? = null,
    @Json(name = "on_sale") val onSale: Boolean = false,
    @Json(name = "price_html") val priceHtml: String? = null,
    @Json(name = "currency") val currency: String = "",
    @Json(name = "in_stock") val inStock: Boolean = true,
    @Json(name = "stock") val stock: Int? = null,
    @Json(name = "stock_status") val stockStatus: String = "",
    @Json(name = "manage_stock") val manageStock: Boolean = false,
    @Json(name = "image") val image: String? = null,
    @Json(name = "gallery") val gallery: List<String> = emptyList(),
    @Json(name = "rating") val rating: Double = 0.0,
    @Json(name = "review_count") val reviewCount: Int = 0,
    @Json(name = "categories") val categories: List<String> = emptyList(),
    @Json(name = "category_ids") val categoryIds: List<Long> = emptyList(),
    @Json(name = "tags") val tags: List<String> = emptyList(),
    @Json(name = "featured") val featured: Boolean = false,
    @Json(name = "date_created") val dateCreated: String? = null,
    @Json(name = "has_variations") val hasVariations: Boolean = false,
    @Json(name = "price_range") val priceRange: PriceRangeDto? = null,
    @Json(name = "description") val description: String? = null,
    @Json(name = "short_description") val shortDescription: String? = null,
    @Json(name = "attributes") val attributes: List<AttributeDto> = emptyList(),
    @Json(name = "default_attributes") val defaultAttributes: List<DefaultAttributeDto> = emptyList(),
    @Json(name = "related_ids") val relatedIds: List<Long> = emptyList(),
    @Json(name = "upsell_ids") val upsellIds: List<Long> = emptyList(),
    @Json(name = "cross_sell_ids") val crossSellIds: List<Long> = emptyList(),
    @Json(name = "total_sales") val totalSales: Int = 0,
    @Json(name = "weight") val weight: String? = null,
    @Json(name = "dimensions") val dimensions: DimensionsDto? = null,
    @Json(name = "variations") val variations: List<VariationDto> = emptyList(),
    @Json(name = "bundle") val bundle: BundleDto? = null,
    @Json(name = "is_bundle_item") val isBundleItem: Boolean = false
) {
    // Either the type string or the has_variations flag makes a product variable, so a product of
    // another type with has_variations true still counts.
    val isVariable: Boolean get() = type == "variable" || hasVariations

    /** The current price, else the lowest of a price range, else the regular price. */
    val displayPrice: Double get() = price ?: priceRange?.min ?: regularPrice ?: 0.0

    // A range prints both ends with two decimals: min 5 and max 12.5 give "$5.00 - $12.50".
    // Otherwise one price from displayPrice prints, so no price at all gives "$0.00".
    // String.format uses the default locale, so the decimal separator follows the device.
    val displayPriceText: String
        get() {
            // Read once into a local, so the checks and the formatting below see the same object.
            val range = priceRange
            // Needs hasRange true and both ends present. A range that is flagged but lacks an end
            // falls back to a single price.
            return if (range?.hasRange == true && range.min != null && range.max != null) {
                "$${"%.2f".format(range.min)} - $${"%.2f".format(range.max)}"
            } else {
                "$${"%.2f".format(displayPrice)}"
            }
        }

    /** The attributes a variation is chosen by. */
    val variationAttributes: List<AttributeDto> get() = attributes.filter { it.variation }

    // Returns the first variation whose matchesSelection accepts the map. Returns null when none
    // does or the list is empty.
    fun findVariationForAttributes(selected: Map<String, String>): VariationDto? =
        variations.firstOrNull { it.matchesSelection(selected) }

    // True when every variation attribute's name maps to a non-blank value. With attributes Size
    // and Colour, {Size=L} gives false. A product with no variation attributes gives true for any
    // map, even an empty one.
    fun areAllVariationAttributesSelected(selected: Map<String, String>): Boolean =
        variationAttributes.all { !selected[it.name].isNullOrBlank() }
}
