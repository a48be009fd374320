/*
 * Holds the immutable checkout screen state and works out from it whether an order can be placed.
 * The pickup time is stored as five separate nullable fields. Helpers rebuild a Calendar from
 * them, compare it with a minimum time of now plus the cart's minimum pickup hours, and format it
 * either for display (Spanish date, 12-hour clock) or as an order note. canCheckout combines the
 * cart contents, the selections, pickup validity and the busy flags.
 */
package com.example.ui.screens

import com.example.data.dto.CartDto
import com.example.data.dto.CheckoutResponse
import com.example.data.dto.DestinatarioDto
import com.example.data.dto.PaymentGatewayDto
import com.example.data.dto.ShippingMethodDto
import com.example.data.dto.UserDto

data class CheckoutUiState(
    val isLoading: Boolean = false,
    val isProcessingCheckout: Boolean = false,
    val checkoutError: String? = null,
    val cart: CartDto? = null,
    val destinatarios: List<DestinatarioDto> = emptyList(),
    val selectedDestinatarioId: Long? = null,
    val user: UserDto? = null,
    val shippingMethods: List<ShippingMethodDto> = emptyList(),
    val selectedShippingMethodId: String? = null,
    val shippingMethodsRefreshing: Boolean = false,
    val shippingMethodsError: String? = null,
    val paymentGateways: List<PaymentGatewayDto> = emptyList(),
    val selectedPaymentMethod: String? = null,
    val customerNote: String = "",
    val pickupYear: Int? = null,
    val pickupMonth: Int? = null,
    val pickupDay: Int? = null,
    val pickupHour: Int? = null,
    val pickupMinute: Int? = null,
    val pickupError: String? = null,
    val checkoutResponse: CheckoutResponse? = null
) {
    /**
     * A partly chosen time, with any of the five parts null, counts as no selection.
     */
    val isPickupSelected: Boolean get() = pickupYear != null && pickupMonth != null && pickupDay != null && pickupHour != null && pickupMinute != null

    /**
     * Uses the current clock on every call, keeping minutes but dropping seconds; at 10:37:45 with
     * 24 hours it gives 10:37:00 the next day. A null cart means zero hours.
     */
    fun getMinPickupCalendar(): java.util.Calendar {
        val minHours = cart?.effectiveMinPickupHours ?: 0
        val minCal = java.util.Calendar.getInstance()
        minCal.add(java.util.Calendar.HOUR_OF_DAY, minHours)
        minCal.set(java.util.Calendar.SECOND, 0)
        minCal.set(java.util.Calendar.MILLISECOND, 0)
        return minCal
    }

    fun getMinPickupMillis(): Long {
        return getMinPickupCalendar().timeInMillis
    }

    fun getFormattedMinPickupDisplay(): String {
        val minCal = getMinPickupCalendar()
        val hour = minCal.get(java.util.Calendar.HOUR_OF_DAY)
        val minute = minCal.get(java.util.Calendar.MINUTE)
        
        // Hour 0 shows as 12 AM, 12 as 12 PM and 15 as 3 PM.
        val amPm = if (hour < 12) "AM" else "PM"
        val displayHour = if (hour % 12 == 0) 12 else hour % 12
        val formattedTime = String.format(java.util.Locale.US, "%d:%02d %s", displayHour, minute, amPm)
        
        // Spanish day and month names, such as "lunes 3 de marzo".
        val formatter = java.text.SimpleDateFormat("EEEE d 'de' MMMM", java.util.Locale("es", "ES"))
        return "${formatter.format(minCal.time)} a las $formattedTime"
    }

    fun isPickupValid(): Boolean {
        // Carts that need no pickup always pass, while pickup carts need all five fields set.
        if (cart?.requiresPickup != true) return true
        if (!isPickupSelected) return false
        val cal = java.util.Calendar.getInstance()
        cal.set(java.util.Calendar.YEAR, pickupYear!!)
        // pickupMonth is 1-based but Calendar months are 0-based, so 3 becomes 2.
        cal.set(java.util.Calendar.MONTH, pickupMonth!! - 1)
        cal.set(java.util.Calendar.DAY_OF_MONTH, pickupDay!!)
        cal.set(java.util.Calendar.HOUR_OF_DAY, pickupHour!!)
        cal.set(java.util.Calendar.MINUTE, pickupMinute!!)
        // Zeroing seconds and milliseconds matches the minimum's truncation, so choosing exactly
        // the minimum minute passes the >= check.
        cal.set(java.util.Calendar.SECOND, 0)
        cal.set(java.util.Calendar.MILLISECOND, 0)
        return cal.timeInMillis >= getMinPickupMillis()
    }

    fun getFormattedPickupNote(): String? {
        // Month 3, day 5 at 9:05 gives "-03-05 a las 09:05", zero-padded.
        if (cart?.requiresPickup != true || !isPickupSelected) return null
        return String.format(
            java.util.Locale.US,
            "[Recogida] %04d-%02d-%02d a las %02d:%02d",
            pickupYear,
            pickupMonth,
            pickupDay,
            pickupHour,
            pickupMinute
        )
    }

    fun getFormattedPickupDisplay(): String? {
        // Unlike the note, this needs only a complete selection, not a cart that requires pickup.
        if (!isPickupSelected) return null
        val cal = java.util.Calendar.getInstance()
        cal.set(java.util.Calendar.YEAR, pickupYear!!)
        cal.set(java.util.Calendar.MONTH, pickupMonth!! - 1)
        cal.set(java.util.Calendar.DAY_OF_MONTH, pickupDay!!)
        cal.set(java.util.Calendar.HOUR_OF_DAY, pickupHour!!)
        cal.set(java.util.Calendar.MINUTE, pickupMinute!!)
        
        val hour = pickupHour!!
        val minute = pickupMinute!!
        val amPm = if (hour < 12) "AM" else "PM"
        val displayHour = if (hour % 12 == 0) 12 else hour % 12
        val formattedTime = String.format(java.util.Locale.US, "%d:%02d %s", displayHour, minute, amPm)
        
        val formatter = java.text.SimpleDateFormat("EEEE d 'de' MMMM", java.util.Locale("es", "ES"))
        return "${formatter.format(cal.time)} a las $formattedTime"
    }

    /**
     * Any of loading, processing or refreshing blocks checkout. A pickup cart also needs a
     * complete time no earlier than the minimum.
     */
    val canCheckout: Boolean
        get() = cart != null &&
                cart.items.isNotEmpty() &&
                shippingMethods.isNotEmpty() && 
                selectedShippingMethodId != null && 
                selectedPaymentMethod != null &&
                (!cart.requiresPickup || (isPickupSelected && isPickupValid())) &&
                !isProcessingCheckout &&
                !isLoading &&
                !shippingMethodsRefreshing

    /**
     * A null cart counts as empty.
     */
    val isEmptyCart: Boolean
        get() = cart == null || cart.items.isEmpty()
}
