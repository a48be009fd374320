/*
 * Drives the whole app under Robolectric through the Compose test rule from AppTest, checking the
 * profile, account changes and recipient management end to end. Tests log in, seed data through
 * helpers or directly in Stub.shop, and act on tagged nodes. They then check both the screen and
 * the state held by Stub.shop or NetworkClient.sessionManager. Navigation starts at home:
 * openProfile taps the Perfil tab, open goes one screen further, and replace overwrites a field's
 * text.
 */
package com.example

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.example.data.api.NetworkClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccountTest : AppTest() {

    /**
     * Each step waits for its screen tag before the next step acts on that screen.
     */
    private fun openProfile() {
        launchToHome()
        rule.onNodeWithText("Perfil").performClick()
        rule.waitForTag("profile_screen")
    }

    private fun open(button: String, screenTag: String) {
        openProfile()
        // performScrollTo brings buttons that sit lower in the profile list into view before the
        // click.
        rule.onNodeWithText(button).performScrollTo().performClick()
        rule.waitForTag(screenTag)
    }

    /**
     * The field is cleared first because performTextInput adds to what a field already holds, and
     * the edited fields arrive filled.
     */
    private fun replace(tag: String, text: String) {
        rule.onNodeWithTag(tag).performTextClearance()
        rule.onNodeWithTag(tag).performTextInput(text)
    }

    @Test
    fun profileShowsTheUserAndLogoutEndsTheSession() {
        logInCustomer()
        // An item goes into the cart so that the final check can show its count does not outlive
        // logout: no node may read "1" afterwards.
        fillCart(102)
        openProfile()
        rule.onNodeWithText("Ana Pérez").assertExists()
        rule.onNodeWithTag("profile_email").assertExists()
        rule.onNodeWithTag("profile_logout").performScrollTo().performClick()
        rule.waitForText("Sesión cerrada")
        rule.waitForTag("profile_logged_out")
        // Logout invalidates the stored session, not just the screen.
        assertFalse(NetworkClient.sessionManager.isSessionValid())
        assertFalse(rule.hasText("1"))
    }

    @Test
    fun editProfileSavesOrShowsItsChecks() {
        logInCustomer()
        open("Editar perfil", "edit_profile_screen")
        // Four digits fail the five-digit postcode check and keep the form open. After a valid
        // code, saving returns to the profile and the session's current user holds the new
        // postcode.
        replace("edit_postcode", "123")
        rule.onNodeWithTag("edit_save").performScrollTo().performClick()
        rule.waitForText("El código postal debe tener 5 dígitos")
        replace("edit_postcode", "33102")
        replace("edit_first_name", "Anita")
        rule.onNodeWithTag("edit_save").performScrollTo().performClick()
        rule.waitForTag("profile_screen")
        rule.waitForText("Anita Pérez")
        assertEquals("33102", NetworkClient.sessionManager.currentUser.value?.postcode)
    }

    @Test
    fun emailChangeNeedsTheRightPassword() {
        logInCustomer()
        open("Cambiar email", "change_email_screen")
        rule.onNodeWithTag("change_email_new").performTextInput("ana@example.com")
        // "mala" is refused with a message, while "secreto123" is the password that
        // logInCustomer's account accepts.
        rule.onNodeWithTag("change_email_password").performTextInput("mala")
        rule.onNodeWithTag("change_email_save").performClick()
        rule.waitForText("La contraseña no es correcta")
        replace("change_email_password", "secreto123")
        rule.onNodeWithTag("change_email_save").performClick()
        rule.waitForTag("profile_screen")
        rule.waitForText("ana@example.com")
    }

    @Test
    fun passwordChangeAsksToLogInAgain() {
        logInCustomer()
        open("Cambiar contraseña", "change_password_screen")
        rule.onNodeWithTag("change_password_current").performTextInput("secreto123")
        rule.onNodeWithTag("change_password_new").performTextInput("nuevaClave9")
        rule.onNodeWithTag("change_password_confirm").performTextInput("nuevaClave9")
        rule.onNodeWithTag("change_password_save").performClick()
        rule.waitForText("Contraseña actualizada")
        // The session is already invalid while the confirmation is still showing. Aceptar then
        // leads to the login screen.
        assertFalse(NetworkClient.sessionManager.isSessionValid())
        rule.onNodeWithText("Aceptar").performClick()
        rule.waitForTag("auth_screen")
    }

    @Test
    fun recipientIsCreatedEditedMadePrincipalAndDeleted() {
        logInCustomer()
        // One recipient exists before the list opens, so the form adds a second one, and later
        // indices into repeated button texts count two cards.
        val first = addRecipientInHavana("Rosa")
        open("Mis destinatarios", "destinatarios_screen")
        rule.onNodeWithTag("destinatario_add").performClick()
        rule.waitForTag("destinatario_form")
        rule.onNodeWithTag("dest_nombre").performTextInput("Pedro")
        rule.onNodeWithTag("dest_apellidos").performTextInput("Gómez")
        rule.onNodeWithTag("dest_direccion").performTextInput("Calle 1")
        rule.onNodeWithTag("dest_telefono").performTextInput("+53 5 7654321")
        rule.onNodeWithTag("dest_provincia").performScrollTo().performClick()
        rule.onNodeWithText("Matanzas").performClick()
        // The municipality picker is only used once its prompt appears, that is, after the
        // Matanzas choice has taken effect.
        rule.waitForText("Elige municipio")
        rule.onNodeWithTag("dest_municipio").performScrollTo().performClick()
        rule.onNodeWithText("Cárdenas").performClick()
        rule.onNodeWithTag("dest_postcode").assertExists()
        rule.onNodeWithText("Código postal: 42100").assertExists()
        rule.onNodeWithTag("dest_save").performScrollTo().performClick()
        rule.waitForTag("destinatarios_screen")
        rule.waitForText("Pedro Gómez")
        // The Stub.shop record is read back so that later steps can check changes made through the
        // UI on that object.
        val pedro = Stub.shop.recipientsOf("cliente").first { it.nombre == "Pedro" }

        rule.onNodeWithTag("destinatario_${pedro.id}").performScrollTo()
        rule.onNodeWithText("Hacer principal").performClick()
        rule.waitForText("Destinatario principal actualizado")
        assertTrue(pedro.principal)
        // Waiting for the snackbar to leave lets the next steps start without it.
        rule.waitUntilGone("Destinatario principal actualizado")

        // Index 1 is the Editar button whose save changes pedro.direccion, as the wait below
        // checks.
        rule.onAllNodesWithText("Editar").get(1).performClick()
        rule.waitForTag("destinatario_form")
        replace("dest_direccion", "Calle 2")
        rule.onNodeWithTag("dest_save").performScrollTo().performClick()
        rule.waitForTag("destinatarios_screen")
        rule.waitUntil { pedro.direccion == "Calle 2" }

        // Index 0 opens the confirm dialog for the first recipient. With two cards holding
        // Eliminar at 0 and 1, the dialog's own button is index 2.
        rule.onAllNodesWithText("Eliminar").get(0).performClick()
        rule.onNodeWithText("¿Eliminar a Rosa Díaz?").assertExists()
        rule.onAllNodesWithText("Eliminar").get(2).performClick()
        rule.waitForText("Destinatario eliminado")
        rule.waitUntil { Stub.shop.recipientsOf("cliente").none { it.id == first.id } }
    }

    @Test
    fun recipientWithOrdersCannotBeDeleted() {
        logInCustomer()
        val rosa = addRecipientInHavana("Rosa")
        // The order is placed through the repository, outside the UI, with this recipient's id, so
        // the recipient has an order.
        kotlinx.coroutines.runBlocking {
            fillCart(101)
            com.example.data.repository.AppRepositories.orderRepository.checkout(
                com.example.data.dto.CheckoutRequest(billing = com.example.data.dto.AddressDto(), destinatarioId = rosa.id, paymentMethod = "cod", shippingMethodId = "flat_rate:1")
            ).getOrThrow()
        }
        open("Mis destinatarios", "destinatarios_screen")
        rule.waitForText("Rosa Díaz")
        rule.onAllNodesWithText("Eliminar").get(0).performClick()
        // Only one card is left, so index 1 is the dialog's confirm button.
        rule.onAllNodesWithText("Eliminar").get(1).performClick()
        rule.waitForText("No se puede eliminar")
        rule.onNodeWithText("No se puede eliminar: el destinatario tiene pedidos asociados.").assertExists()
        // The refused delete leaves the recipient in Stub.shop.
        assertEquals(1, Stub.shop.recipientsOf("cliente").size)
    }

    @Test
    fun supportShowsTheShopsContent() {
        // Content is set before launch so that the support screen loads it.
        Stub.shop.setCustomContent("Horario: 9 a 18", "Escríbenos a ayuda@tienda.example")
        launchToHome()
        rule.onNodeWithText("Perfil").performClick()
        rule.onNodeWithText("Soporte").performClick()
        rule.waitForTag("support_screen")
        rule.waitForText("Escríbenos a ayuda@tienda.example")
    }
}
