/*
 * Checks the orders list and detail screens against orders placed in the shop, including
 * cancelling from the detail screen. It also checks the fallback rules by which OrderDto derives
 * its shipping methods and decides whether an order is a local pickup. openOrder goes from home
 * through the orders tab to one order by its visible number, so that order must exist before it is
 * called.
 */
package com.example

import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.example.data.dto.OrderDto
import com.example.data.dto.OrderShippingLineDto
import com.example.data.dto.ShippingMethodDto
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OrdersTest : AppTest() {

    private fun openOrder(id: Long) {
        launchToHome()
        rule.onNodeWithText("Pedido").performClick()
        rule.waitForText("Pedido #$id")
        rule.onNodeWithText("Pedido #$id").performClick()
        rule.waitForTag("order_detail")
    }

    @Test
    fun listShowsTheOrdersAndOpensOne() {
        logInCustomer()
        val first = placeOrder("cod")
        val second = placeOrder("tarjeta", productId = 103)
        openOrder(first)
        // The cash order shows as in preparation, while the card order placed second stays pending
        // payment.
        rule.onNodeWithText("En preparación").assertExists()
        rule.onNodeWithText("1 x Arroz blanco 5 kg").assertExists()
        rule.onNodeWithText("Envío a domicilio").assertExists()
        rule.onNodeWithText("Pago: Efectivo al recibir").assertExists()
        rule.onNodeWithTag("top_bar_back_button").performClick()
        rule.waitForText("Pedido #$second")
        rule.onNodeWithText("Pendiente de pago").assertExists()
    }

    @Test
    fun cancellingAPendingOrderShowsItCancelled() {
        logInCustomer()
        val id = placeOrder("tarjeta")
        openOrder(id)
        rule.onNodeWithTag("order_cancel").performScrollTo().performClick()
        rule.waitForText("Pedido cancelado")
        rule.waitForText("Cancelado")
        assertEquals("cancelled", Stub.shop.ordersOf("cliente").single().status)
    }

    @Test
    fun aCancelTheShopRefusesShowsItsError() {
        logInCustomer()
        val id = placeOrder("tarjeta")
        openOrder(id)
        // The status changes after the screen has loaded, so the cancel button is still shown and
        // the shop's refusal comes back as text.
        Stub.shop.setOrderStatus(id, "processing")
        rule.onNodeWithTag("order_cancel").performScrollTo().performClick()
        rule.waitForText("Este pedido ya no se puede cancelar.")
    }

    @Test
    fun shippingMethodFallbacksAndLocalPickup() {
        val fromServer = OrderDto(id = 1, rawShippingMethods = listOf(ShippingMethodDto(id = "x", label = "Mensajería")),
            shippingLines = listOf(OrderShippingLineDto(methodId = "local_pickup:3", methodTitle = "Recogida en tienda")))
        // Explicit shipping methods take precedence over the shipping lines for the list. A
        // local_pickup method id in the lines still marks the order as a pickup.
        assertEquals(listOf("Mensajería"), fromServer.shippingMethods.map { it.name })
        assertTrue(fromServer.isLocalPickup)
        // A blank line name falls back to the line's title, and the line's total is kept.
        val fromLines = OrderDto(id = 1, shippingLines = listOf(OrderShippingLineDto(methodId = "flat_rate:1", name = " ", title = "Domicilio", total = 5.0)))
        assertEquals("Domicilio", fromLines.shippingMethods.single().name)
        assertEquals(5.0, fromLines.shippingMethods.single().total, 0.0)
        assertFalse(fromLines.isLocalPickup)
        val flat = OrderDto(id = 1, shippingMethod = "flat_rate:1", shippingMethodTitle = " ")
        // A bare method id with a blank title yields no method at all.
        assertTrue(flat.shippingMethods.isEmpty())
        // A plain shippingMethod text is used as the method name.
        assertEquals(listOf("Envío urgente"), OrderDto(id = 1, shippingMethod = "Envío urgente").shippingMethods.map { it.name })
        assertTrue(OrderDto(id = 1, shippingMethodTitle = "Retirar en local").isLocalPickup)
        // The "[Recogida]" marker in the note marks a pickup; a note that merely mentions recogida
        // does not.
        assertTrue(OrderDto(id = 1, customerNote = "[Recogida] 2026-01-02 a las 10:00").isLocalPickup)
        assertFalse(OrderDto(id = 1, customerNote = "sin recogida").isLocalPickup)
    }
}
