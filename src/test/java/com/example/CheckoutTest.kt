/*
 * Drives the cart and checkout screens end to end under Robolectric, using AppTest helpers to log
 * in, fill the cart and add a recipient, then checking both the screen and the state held by
 * Stub.shop. openCheckout builds on openCart and picks a payment gateway by its visible label, so
 * every checkout test must first log in, fill the cart and add a recipient. The tests then split
 * by gateway: cash ends on a confirmation, online card goes through a web view, and Zelle goes
 * through its own confirmation form. A pickup product adds a date and time that must pass
 * validation before the order can be placed.
 */
package com.example

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import android.os.Looper
import java.time.Duration
import java.util.Calendar
import org.robolectric.Shadows.shadowOf
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CheckoutTest : AppTest() {

    private fun openCart() {
        launchToHome()
        rule.onNodeWithText("Carrito").performClick()
        rule.waitForTag("cart_screen")
    }

    private fun openCheckout(gateway: String) {
        openCart()
        rule.onNodeWithTag("cart_checkout").performScrollTo().performClick()
        // The gateway is clicked only once the home-delivery option is on screen, which shows the
        // checkout has loaded its shipping choices.
        rule.waitForText("Envío a domicilio (\$5.00)")
        rule.onNodeWithText(gateway).performScrollTo().performClick()
    }

    private fun placeOrder() = rule.onNodeWithTag("checkout_place_order").performScrollTo().performClick()

    @Test
    fun cartQuantitiesRemovalAndCoupons() {
        logInCustomer()
        fillCart(102, 103)
        openCart()
        rule.onNodeWithTag("cart_plus_k102_0").performClick()
        rule.onNodeWithTag("cart_qty_k102_0").assertTextEquals("2")
        // The quantity is sent after its 500 ms debounce.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        // Checks the shop's copy of the cart, not just the screen, to prove the debounced update
        // reached the shop.
        rule.waitUntil(5_000) { Stub.shop.cartQuantity("cliente", "k102_0") == 2 }
        rule.onNodeWithTag("cart_remove_k103_0").performClick()
        rule.waitUntil { !rule.hasTag("cart_qty_k103_0") }
        // Once product 103 is removed, only product 102 at quantity 2 is left, which gives this
        // total.
        rule.onNodeWithTag("cart_total").assertTextEquals("$8.50")
        rule.onNodeWithTag("cart_coupon").performScrollTo().performTextInput("NOVALE")
        rule.onNodeWithText("Aplicar").performScrollTo().performClick()
        rule.waitForText("El cupón \"NOVALE\" no existe.")
        // The unknown-coupon error is shown only for a while, so the test waits for it to go
        // before trying the next code.
        rule.waitUntilGone("El cupón \"NOVALE\" no existe.")
        // Clearing is needed because performTextInput appends to whatever the field already holds.
        rule.onNodeWithTag("cart_coupon").performTextClearance()
        rule.onNodeWithTag("cart_coupon").performTextInput("DESCUENTO10")
        rule.onNodeWithText("Aplicar").performScrollTo().performClick()
        rule.waitForText("Cupón DESCUENTO10")
        // DESCUENTO10 takes 10% off 8.50, which is 0.85, so the total drops to 7.65.
        rule.onNodeWithTag("cart_total").assertTextEquals("$7.65")
    }

    @Test
    fun cashOrderEndsOnItsConfirmation() {
        logInCustomer()
        fillCart(101)
        addRecipientInHavana()
        openCheckout("Efectivo al recibir")
        placeOrder()
        rule.waitForTag("order_confirmation")
        // single() also asserts that placing the order created exactly one order for this
        // customer.
        val order = Stub.shop.ordersOf("cliente").single()
        rule.waitForText("Pedido #${order.id}")
        rule.onNodeWithText("Total: $17.50").assertExists()
        // A cash-on-delivery order is expected to be in processing right after it is placed, not
        // pending.
        assertEquals("processing", order.status)
    }

    @Test
    fun pickupOrderIsRefusedUntilAValidTimeIsChosen() {
        logInCustomer()
        fillCart(301)
        addRecipientInHavana()
        openCheckout("Efectivo al recibir")
        // Two hours ahead falls inside the 24-hour minimum, so this pick must be rejected.
        val soon = Calendar.getInstance().apply { add(Calendar.HOUR_OF_DAY, 2) }
        pickDate(soon)
        pickTime(soon.get(Calendar.HOUR_OF_DAY), soon.get(Calendar.MINUTE))
        rule.waitForText("La fecha de recogida debe ser al menos 24 horas", substring = true)
        rule.onNodeWithTag("checkout_place_order").performScrollTo().assertIsNotEnabled()
        // Only the date moves, to two days ahead. The time picked earlier is kept, and that is
        // enough to clear the 24-hour error.
        pickDate(Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 2) })
        rule.waitUntil { !rule.hasTag("pickup_error") }
        rule.onNodeWithTag("checkout_place_order").performScrollTo().assertIsEnabled()
        placeOrder()
        rule.waitForTag("order_confirmation")
        // The pickup choice reaches the shop as a "[Recogida]" marker in the order note. The note
        // may be null, so the safe call is compared with true.
        assertEquals(true, Stub.shop.ordersOf("cliente").single().note?.contains("[Recogida]"))
    }

    /**
     * Calendar.MONTH is zero-based, and so is the month DatePickerDialog.updateDate takes, so the
     * value is passed through unchanged.
     */
    private fun pickDate(day: Calendar) {
        rule.onNodeWithTag("pickup_date").performScrollTo().performClick()
        // The cast assumes the click opened a date picker. If the latest dialog is anything else,
        // the test fails with a ClassCastException.
        val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH))
        // Pressing the positive button fires the dialog's listener as a user would. waitForIdle
        // then lets Compose show the result before the next check.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        rule.waitForIdle()
    }

    private fun pickTime(hour: Int, minute: Int) {
        rule.onNodeWithTag("pickup_time").performScrollTo().performClick()
        val dialog = ShadowDialog.getLatestDialog() as TimePickerDialog
        dialog.updateTime(hour, minute)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        rule.waitForIdle()
    }

    @Test
    fun onlinePaymentGoesThroughTheWebViewToPaid() {
        logInCustomer()
        fillCart(101)
        addRecipientInHavana()
        openCheckout("Tarjeta en línea")
        placeOrder()
        rule.waitForTag("payment_webview")
        val order = Stub.shop.ordersOf("cliente").single()
        // The shop's payment page marks the order paid.
        Stub.shop.setOrderStatus(order.id, "processing")
        // With the shop already reporting the order as processing, tapping done leads the app to
        // show it as paid.
        rule.onNodeWithTag("payment_done").performClick()
        rule.waitForText("Pago confirmado")
    }

    @Test
    fun zelleConfirmationRefusedThenAcceptedAndWhatsappCounted() {
        logInCustomer()
        fillCart(101)
        addRecipientInHavana()
        openCheckout("Zelle")
        placeOrder()
        rule.waitForTag("zelle_screen")
        rule.onNodeWithText("Email: pagos@tienda.example").assertExists()
        // "ab" on its own fails the format check.
        rule.onNodeWithTag("zelle_confirmation").performScrollTo().performTextInput("ab")
        rule.onNodeWithTag("zelle_submit").performScrollTo().performClick()
        rule.waitForText("El formato del número de confirmación no es válido.")
        rule.waitUntilGone("El formato del número de confirmación no es válido.")
        // The field is not cleared after the refusal, so this input is appended and "abC123" is
        // submitted, as the stored zelleNumber confirms.
        rule.onNodeWithTag("zelle_confirmation").performScrollTo().performTextInput("C123")
        rule.onNodeWithTag("zelle_submit").performScrollTo().performClick()
        rule.waitForTag("zelle_confirmed")
        val order = Stub.shop.ordersOf("cliente").single()
        assertEquals("abC123", order.zelleNumber)
        rule.onNodeWithTag("zelle_whatsapp").performScrollTo().performClick()
        rule.waitForText("Solicitud enviada. Te contactaremos por WhatsApp.")
        // The WhatsApp request increments the order's counter in the shop, and the screen shows
        // the same count.
        assertEquals(1, order.whatsappCount)
        rule.onNodeWithTag("zelle_whatsapp_count").assertTextEquals("Solicitudes por WhatsApp: 1")
    }
}
