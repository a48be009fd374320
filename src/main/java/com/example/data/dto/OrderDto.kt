package com.example.data.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The id has no default, so it must be present. Absent keys take the defaults below.
 */
@JsonClass(generateAdapter = true)
data class OrderDto(
    @Json(name = "id")             val id: Long,
    @Json(name = "number")         val number: String = "",
    @Json(name = "status")         val status: String = "pending",
    @Json(name = "total")          val total: Double = 0.0,
    @Json(name = "currency")       val currency: String = "USD",
    @Json(name = "date_created")   val dateCreated: String? = null,
    @Json(name = "date_modified")  val dateModified: String? = null,
    @Json(name = "item_count")     val itemCount: Int = 0,
    @Json(name = "is_paid")        val isPaid: Boolean = false,
    @Json(name = "items")          val items: List<OrderItemDto> = emptyList(),
    @Json(name = "billing")        val billing: AddressDto? = null,
    @Json(name = "shipping")       val shipping: AddressDto? = null,
    @Json(name = "payment_method") val paymentMethod: String? = null,
    @Json(name = "payment_title")  val paymentTitle: String? = null,
    @Json(name = "customer_note")  val customerNote: String? = null,
    @Json(name = "shipping_total")         val shippingTotal: Double = 0.0,
    @Json(name = "total_shipping")         val totalShipping: Double? = null,
    @Json(name = "shipping_lines")         val shippingLines: List<OrderShippingLineDto> = emptyList(),
    @Json(name = "shipping_methods")
    val rawShippingMethods: List<ShippingMethodDto>? = null,
    // Flat shipping method string and optional title/id
    @Json(name = "shipping_method")        val shippingMethod: String? = null,
    @Json(name = "shipping_method_title")  val shippingMethodTitle: String? = null,
    @Json(name = "shipping_method_id")     val shippingMethodId: String? = null,
    @Json(name = "discount_total")         val discountTotal: Double = 0.0,
    @Json(name = "tax_total")              val taxTotal: Double = 0.0,
    @Json(name = "date_paid")              val datePaid: String? = null,
    @Json(name = "status_label")           val statusLabel: String? = null,
    @Json(name = "destinatario")           val destinatario: OrderDestinatarioDto? = null,
    @Json(name = "zelle_confirmed")        val zelleConfirmed: Boolean? = null,
    @Json(name = "zelle_confirmation_number") val zelleConfirmationNumber: String? = null,
    @Json(name = "zelle_confirmation")     val zelleConfirmation: ZelleConfirmationDto? = null,
    @Json(name = "zelle_whatsapp")         val zelleWhatsapp: ZelleWhatsappDto? = null,
) {
    /**
     * Normalised shipping method list:
     * 1. Use rawShippingMethods if the server already provided it.
     * 2. Fall back to shippingLines (each line has method_title / method_id).
     * 3. Fall back to the flat shipping_method_title / shipping_method.
     */
    val shippingMethods: List<ShippingMethodDto>
        get() {
            // 1. Server-supplied shipping_methods[] takes priority
            if (!rawShippingMethods.isNullOrEmpty()) return rawShippingMethods

            // 2. Build from shipping_lines[] — cleanTitle, then the first non-blank name/methodTitle/title.
            if (shippingLines.isNotEmpty()) {
                // cleanTitle wins whenever it is non-null, even if blank. The other names are
                // skipped when blank.
                return shippingLines.map { line ->
                    val fullName = line.cleanTitle
                        ?: line.name?.takeIf { it.isNotBlank() }
                        ?: line.methodTitle?.takeIf { it.isNotBlank() }
                        ?: line.title?.takeIf { it.isNotBlank() }
                        ?: ""
                    // id falls back to "" while methodId keeps the null.
                    ShippingMethodDto(
                        id       = line.methodId ?: "",
                        rawName  = fullName,
                        cost     = line.total,
                        methodId = line.methodId,
                        label    = fullName,
                        rawTotal = line.total,
                    )
                }
            }

            // 3. Fall back to flat shipping_method / shipping_method_title when no shipping_lines.
            //    A shipping_method containing ":" is treated as an id, not a name.
            val flatName = shippingMethodTitle?.takeIf { it.isNotBlank() }
                ?: shippingMethod?.takeIf { it.isNotBlank() && !it.contains(":") }
            // Shipping lines are empty here, so the cost comes only from shipping_total or
            // total_shipping.
            if (!flatName.isNullOrBlank()) {
                return listOf(
                    ShippingMethodDto(
                        id       = shippingMethodId ?: "",
                        rawName  = flatName,
                        cost     = effectiveShippingTotal,
                        methodId = shippingMethodId,
                        label    = flatName,
                        rawTotal = effectiveShippingTotal,
                    )
                )
            }

            // No shipping info at all
            return emptyList()
        }

    /**
     * True when any shipping method, shipping line, flat method id/title or the customer note
     * points to local pickup ("pickup" / "recogida" and similar, case-insensitive).
     */
    val isLocalPickup: Boolean
        get() {
            // Check via normalised shipping methods name / id
            if (shippingMethods.any {
                    // The id is matched only on "pickup", while the name and methodId also match
                    // "recogida".
                    it.name.contains("recogida", ignoreCase = true) ||
                        it.name.contains("pickup", ignoreCase = true) ||
                        (it.methodId ?: "").contains("pickup", ignoreCase = true) ||
                        (it.methodId ?: "").contains("recogida", ignoreCase = true) ||
                        it.id.contains("pickup", ignoreCase = true)
                }) {
                // Shipping lines are only converted when shipping_methods is empty, so the next
                // check still matters when both are present.
                return true
            }
            // Check via raw shipping lines
            if (shippingLines.any { it.isLocalPickup() }) return true
            
            // Check flat method string / title / note
            val methodId = (shippingMethodId ?: shippingMethod ?: "").lowercase()
            // shippingMethodId takes precedence, and shippingMethod is read only when the id is
            // null.
            if (methodId.contains("local_pickup") || methodId.contains("pickup") || methodId.contains("recogida")) return true
            
            val title = (shippingMethodTitle ?: "").lowercase()
            // "retirar" is matched only in the flat title.
            if (title.contains("recogida") || title.contains("pickup") || title.contains("retirar")) return true
            
            val note = (customerNote ?: "").lowercase()
            // A bare "recogida" in the note does not count. It needs "recogida local" or
            // "[recogida".
            if (note.contains("recogida local") || note.contains("[recogida")) return true
            
            return false
        }

    /**
     * Human-readable shipping method label:
     * 1. Name of the first normalised shipping method if present.
     * 2. "Recogida local" for local pickup.
     * 3. "Sin método de envío" if no data.
     */
    val resolvedShippingMethodTitle: String
        get() {
            // Only the first method is used, and any others are ignored.
            val method = shippingMethods.firstOrNull()
            if (method != null && method.name.isNotBlank()) {
                return method.name
            }
            
            // Reached when there is no method or its name is blank, so pickup can only come from
            // the lines, flat fields or note.
            if (isLocalPickup) {
                return "Recogida local"
            }
            
            return "Sin método de envío"
        }

    /**
     * Best available shipping total — tries every field in preference order:
     * shipping_total → total_shipping → sum(shipping_lines)
     */
    val effectiveShippingTotal: Double
        get() = when {
            // Each source must be strictly positive, so a 0.0 shipping_total falls through. The !!
            // cannot throw because a null total_shipping becomes 0.0 and fails the test.
            shippingTotal > 0.0               -> shippingTotal
            (totalShipping ?: 0.0) > 0.0      -> totalShipping!!
            // A zero or negative sum of the lines yields 0.0.
            shippingLines.sumOf { it.total } > 0.0 -> shippingLines.sumOf { it.total }
            else -> 0.0
        }

    /**
     * The definitive total the customer must pay.
     * The server total is used when it is positive and not below the expected total;
     * otherwise the expected total = products + shipping − discount.
     */
    val effectiveTotal: Double
        get() {
            val productsTotal = if (items.isNotEmpty()) {
                items.sumOf { it.total }
            } else {
                // With no items, the product amount is derived from the server total. For example,
                // total 50, shipping 10 and discount 5 give 45, so the expected total below comes
                // back to 50.
                Math.max(0.0, total - effectiveShippingTotal + discountTotal)
            }
            // Clamped at zero. The server total is kept if it is positive and no more than 0.01
            // under this. For example, items 40 and shipping 10 give 50, so a total of 49.995
            // stays and a total of 45 becomes 50.
            val expectedTotal = Math.max(0.0, effectiveShippingTotal + productsTotal - discountTotal)
            // Keep the server total when it covers at least the expected total
            return if (total >= expectedTotal - 0.01 && total > 0.0) total else expectedTotal
        }
}
