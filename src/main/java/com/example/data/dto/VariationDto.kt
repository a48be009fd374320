/*
 * Holds one product variation decoded from JSON by a Moshi-generated adapter, and decides whether
 * it fits a user's attribute selection. matchesSelection checks each selected pair through
 * matchesAttributeValue, which reads the variation's own value via getAttributeValue. Names are
 * compared after stripping the "attribute_" and then "pa_" prefixes and ignoring case, so
 * differently keyed copies of one attribute line up.
 */
package com.example.data.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Properties with defaults let the generated adapter fill in fields absent from the JSON; only id
 * has no default.
 */
@JsonClass(generateAdapter = true)
data class VariationDto(
    @Json(name = "id") val id: Long,
    @Json(name = "sku") val sku: String = "",
    @Json(name = "attributes") val attributes: Map<String, String> = emptyMap(),
    @Json(name = "attributes_full") val attributesFull: List<AttributeFullDto> = emptyList(),
    @Json(name = "price") val price: Double? = null,
    @Json(name = "regular_price") val regularPrice: Double? = null,
    @Json(name = "sale_price") val salePrice: Double? = null,
    @Json(name = "display_price") val displayPrice: Double? = null,
    @Json(name = "on_sale") val onSale: Boolean = false,
    @Json(name = "price_html") val priceHtml: String? = null,
    @Json(name = "in_stock") val inStock: Boolean = true,
    @Json(name = "stock") val stock: Int? = null,
    @Json(name = "stock_status") val stockStatus: String = "instock",
    @Json(name = "manage_stock") val manageStock: Boolean = false,
    @Json(name = "image") val image: String? = null,
    @Json(name = "weight") val weight: String? = null,
    @Json(name = "dimensions") val dimensions: DimensionsDto? = null,
    @Json(name = "description") val description: String? = null
) {
    /**
     * Tries three passes in order and returns the first hit: an exact key in attributes, then a
     * loose key match in attributes, then an entry of attributesFull.
     */
    fun getAttributeValue(attrName: String): String? {
        // Try direct lookup in attributes map
        attributes[attrName]?.let { return it }
        
        // Try cleaned key variations
        val cleanName = attrName.removePrefix("attribute_").removePrefix("pa_")
        // For example, the key "attribute_pa_color" cleans to "color", so it matches a lookup for
        // "pa_color" or "Color".
        attributes.forEach { (key, value) ->
            val cleanKey = key.removePrefix("attribute_").removePrefix("pa_")
            if (cleanKey.equals(cleanName, ignoreCase = true) || key.equals(attrName, ignoreCase = true)) {
                return value
            }
        }

        // Try looking inside attributes_full array
        attributesFull.find { it.name.removePrefix("attribute_").removePrefix("pa_").equals(cleanName, ignoreCase = true) || it.name.equals(attrName, ignoreCase = true) || it.label.equals(attrName, ignoreCase = true) }?.let {
            // The slug is preferred, and a blank slug falls back to the label.
            return it.slug.takeIf { s -> s.isNotBlank() } ?: it.label
        }

        // A null result is treated by matchesAttributeValue as matching any selection.
        return null
    }

    // Helper to check if the variation matches a selected attribute value
    fun matchesAttributeValue(attrName: String, selectedValue: String): Boolean {
        val varValue = getAttributeValue(attrName)
        
        // A null or blank variation value matches any selection
        if (varValue.isNullOrBlank()) return true

        // Case-insensitive check
        if (varValue.equals(selectedValue, ignoreCase = true)) return true

        // Check if variation attribute name matches loosely
        val cleanAttrName = attrName.removePrefix("attribute_").removePrefix("pa_")
        // A second chance lets the selection equal either the slug or the label of the matching
        // attributesFull entry, not just the value getAttributeValue returned.
        val matchingFullAttr = attributesFull.find { it.name.removePrefix("attribute_").removePrefix("pa_").equals(cleanAttrName, ignoreCase = true) || it.name.equals(attrName, ignoreCase = true) }
        
        if (matchingFullAttr != null) {
            if (matchingFullAttr.slug.equals(selectedValue, ignoreCase = true) ||
                matchingFullAttr.label.equals(selectedValue, ignoreCase = true)) {
                return true
            }
        }
        
        return false
    }

    fun matchesSelection(selectedAttributes: Map<String, String>): Boolean {
        // Without this check, all() on an empty map would return true and every variation would
        // match.
        if (selectedAttributes.isEmpty()) return false
        return selectedAttributes.all { (name, selectedValue) ->
            matchesAttributeValue(name, selectedValue)
        }
    }
}
