/*
 * Models one shipping line of an order, with every key optional. isLocalPickup checks methodId and
 * the fallback title from cleanTitle for pickup keywords.
 */
package com.example.data.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Locale

@JsonClass(generateAdapter = true)
data class OrderShippingLineDto(
    @Json(name = "id") val id: Long? = null,
    @Json(name = "method_id") val methodId: String? = null,
    @Json(name = "method_title") val methodTitle: String? = null,
    @Json(name = "name") val name: String? = null,                 // ¡RESPALDO 1!
    @Json(name = "title") val title: String? = null,               // ¡RESPALDO 2!
    @Json(name = "total") val total: Double = 0.0,
    @Json(name = "instance_id") val instanceId: String? = null
) {
    /**
     * Returns the first of methodTitle, name and title that is non-blank after trimming, in
     * trimmed form; e.g. methodTitle "  " with name " Envío " gives "Envío". Returns null if none
     * qualifies.
     */
    val cleanTitle: String?
        get() {
            return methodTitle?.trim()?.takeIf { it.isNotBlank() }
                ?: name?.trim()?.takeIf { it.isNotBlank() }
                ?: title?.trim()?.takeIf { it.isNotBlank() }
        }

    fun isLocalPickup(): Boolean {
        // Locale.ROOT keeps the lowercasing independent of the device language. A null id or title
        // becomes empty and matches nothing, and any single keyword hit returns true.
        val normalizedId = methodId.orEmpty().lowercase(Locale.ROOT)
        val normalizedTitle = cleanTitle.orEmpty().lowercase(Locale.ROOT)
        return normalizedId.contains("local_pickup") ||
                normalizedId.contains("pickup") ||
                normalizedId.contains("recogida") ||
                normalizedTitle.contains("recogida") ||
                normalizedTitle.contains("pickup") ||
                normalizedTitle.contains("retirar")
    }
}
