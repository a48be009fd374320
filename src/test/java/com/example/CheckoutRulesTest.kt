/*
 * Tests checkout rules against Stub.shop, which the FreshShop rule prepares for each test. It
 * covers pickup-time checks, shipping-method fallback and reload, cart quantity bounds, and
 * payment instructions cached per order. api() wraps the app's real BffApiService in a proxy, so a
 * test can refuse chosen calls while every other call goes through. View-model tests wait with
 * awaitMain until the state they assert has settled.
 */
package com.example

import com.example.data.api.BffApiService
import com.example.data.api.NetworkClient
import com.example.data.dto.CartDto
import com.example.data.dto.CartItemDto
import com.example.data.dto.PaymentInstructions
import com.example.data.dto.DestinatarioRequestDto
import com.example.data.dto.SetShippingMethodRequest
import com.example.data.repository.AppRepositories
import com.example.data.repository.CartRepository
import com.example.data.repository.OrderRepository
import com.example.ui.screens.CheckoutUiState
import com.example.ui.screens.CheckoutViewModel
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Proxy
import java.util.Calendar
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
class CheckoutRulesTest {
    @get:Rule
    val fresh = FreshShop()

    /** The app's real API, except for the calls [override] answers (null lets the call through). */
    private fun api(override: (name: String, args: Array<Any?>) -> Response<*>?): BffApiService {
        val real = NetworkClient.apiService
        return Proxy.newProxyInstance(BffApiService::class.java.classLoader, arrayOf(BffApiService::class.java)) { _, method, args ->
            override(method.name, args ?: emptyArray()) ?: try {
                method.invoke(real, *(args ?: emptyArray()))
            } catch (e: InvocationTargetException) {
                throw e.targetException
            }
        } as BffApiService
    }

    private fun refused(status: Int) = Response.error<Any>(status, """{"code":"invalid_method","message":"No"}""".toResponseBody("application/json".toMediaType()))

    /**
     * Builds a pickup cart needing 24 hours' notice, with pickup set hoursFromNow ahead. Calendar
     * months start at 0, hence the +1.
     */
    private fun pickupState(hoursFromNow: Int) = Calendar.getInstance().apply { add(Calendar.HOUR_OF_DAY, hoursFromNow) }.let {
        CheckoutUiState(
            cart = CartDto(items = listOf(CartItemDto("k", 1)), requiresPickup = true, minPickupHours = 24),
            pickupYear = it.get(Calendar.YEAR), pickupMonth = it.get(Calendar.MONTH) + 1, pickupDay = it.get(Calendar.DAY_OF_MONTH),
            pickupHour = it.get(Calendar.HOUR_OF_DAY), pickupMinute = it.get(Calendar.MINUTE),
            shippingMethods = listOf(com.example.data.dto.ShippingMethodDto(id = "local_pickup:3")),
            selectedShippingMethodId = "local_pickup:3", selectedPaymentMethod = "cod"
        )
    }

    @Test
    fun pickupChecks() {
        // 2 hours is short of the 24-hour minimum and blocks checkout. 25 hours passes and gives a
        // note in the form "[Recogida] yyyy-MM-dd a las HH:mm".
        assertFalse(pickupState(2).isPickupValid())
        assertFalse(pickupState(2).canCheckout)
        assertTrue(pickupState(25).isPickupValid())
        assertTrue(pickupState(25).canCheckout)
        assertTrue(pickupState(25).getFormattedPickupNote()!!.matches(Regex("\\[Recogida] \\d{4}-\\d{2}-\\d{2} a las \\d{2}:\\d{2}")))
        // A missing minute blocks checkout. A cart that needs no pickup counts as valid and has no
        // note.
        assertFalse(pickupState(25).copy(pickupMinute = null).canCheckout)
        assertTrue(CheckoutUiState(cart = CartDto()).isPickupValid())
        assertNull(CheckoutUiState(cart = CartDto()).getFormattedPickupNote())
    }

    @Test
    fun shippingFallsBackToTheNextMethodAndFollowsTheChosenAddress() {
        logInCustomer()
        fillCart(101)
        addRecipientInHavana()
        // Any selectShippingMethod variant that picks flat_rate:1 is refused with a 400, so the
        // view model must settle on local_pickup:3 while both methods stay listed.
        val cartRepo = CartRepository(api { name, args ->
            if (name.startsWith("selectShippingMethod") && (args[0] as SetShippingMethodRequest).methodId == "flat_rate:1") refused(400) else null
        })
        val vm = CheckoutViewModel(cartRepo = cartRepo)
        awaitMain { vm.uiState.value.selectedShippingMethodId == "local_pickup:3" }
        assertEquals(listOf("flat_rate:1", "local_pickup:3"), vm.uiState.value.shippingMethods.map { it.id })
        // Without a recipient the customer's own address is used: Florida has no shipping here.
        vm.onDestinatarioSelected(null)
        // No method is left for that address, so the selection is cleared.
        awaitMain { vm.uiState.value.shippingMethodsError == "No hay métodos de envío disponibles para esta dirección." }
        assertNull(vm.uiState.value.selectedShippingMethodId)
    }

    @Test
    fun deletingTheChosenRecipientElsewhereLoadsTheNextOnesShipping() {
        logInCustomer()
        fillCart(101)
        val havana = addRecipientInHavana()
        runBlocking {
            // A second recipient, in Matanzas, is created outside the view model.
            AppRepositories.destinatariosRepository.createDestinatario(
                DestinatarioRequestDto("Luis", "Gómez", "Calle 2", "MTZ", "MTZ-MTZ", "+53 5 7654321", false)
            ).getOrThrow()
        }
        val vm = CheckoutViewModel()
        awaitMain { !vm.uiState.value.isLoading && vm.uiState.value.selectedShippingMethodId == "flat_rate:1" }
        // The recipient is deleted through the repository, not the view model. The view model must
        // notice, reload shipping for the remaining recipient and select its only method.
        runBlocking { AppRepositories.destinatariosRepository.deleteDestinatario(havana.id).getOrThrow() }
        awaitMain { vm.uiState.value.destinatarios.size == 1 && !vm.uiState.value.shippingMethodsRefreshing }
        assertEquals(listOf("flat_rate:2"), vm.uiState.value.shippingMethods.map { it.id })
        assertEquals("flat_rate:2", vm.uiState.value.selectedShippingMethodId)
    }

    @Test
    fun cartQuantityBoundsAndTheShippingEndpointFallback() = runBlocking {
        logInCustomer()
        fillCart(102)
        val repo = CartRepository(api { name, _ -> if (name == "selectShippingMethod") refused(404) else null })
        // 150 is capped at 99, and quantity 0 removes the item.
        assertEquals(99, repo.updateItemQuantity("k102_0", 150).getOrThrow().items.single().quantity)
        // With selectShippingMethod answering 404 the choice still succeeds through another call.
        // A 400 instead gives the no-method-for-this-address message.
        assertEquals("flat_rate:2", repo.setShippingMethod("flat_rate:2").getOrThrow().chosenShippingMethodId)
        assertTrue(repo.updateItemQuantity("k102_0", 0).getOrThrow().items.isEmpty())
        val refusing = CartRepository(api { name, _ -> if (name == "selectShippingMethod") refused(400) else null })
        assertEquals("Método de envío no disponible para esta dirección.", refusing.setShippingMethod("flat_rate:1").exceptionOrNull()?.message)
    }

    @Test
    fun zelleInstructionsAreCachedPerOrderWithTheLastAsFallback() = runBlocking {
        logInCustomer()
        val repo = OrderRepository()
        // With nothing cached the result is null. After that, each order has its own entry, and
        // the unknown order 99 gets the last one cached.
        assertNull(repo.getZelleInstructions(1))
        val first = PaymentInstructions(orderNumber = "1")
        val second = PaymentInstructions(orderNumber = "2")
        repo.cacheZelleInstructions(1, first)
        repo.cacheZelleInstructions(2, second)
        assertEquals(first, repo.getZelleInstructions(1))
        assertEquals(second, repo.getZelleInstructions(99))
        fillCart(101)
        addRecipientInHavana()
        val orderId = repo.checkout(
            com.example.data.dto.CheckoutRequest(billing = com.example.data.dto.AddressDto(), paymentMethod = "zelle_qr_payment", shippingMethodId = "flat_rate:1")
        ).getOrThrow().order.id
        // Checkout with this payment method caches instructions of type zelle_manual for the new
        // order. markWhatsappRequested then updates the count and flag in that cached entry.
        assertEquals("zelle_manual", repo.getZelleInstructions(orderId)?.type)
        assertEquals(1, repo.markWhatsappRequested(orderId).getOrThrow().count)
        assertEquals(1, repo.getZelleInstructions(orderId)?.whatsappRequestedCount)
        assertTrue(repo.getZelleInstructions(orderId)!!.whatsappRequested)
    }
}
