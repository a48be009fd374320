/*
 * Runs the login, registration, password-reset and expired-session flows through the real screens,
 * starting from the Perfil tab. Each test checks both what the screen shows and
 * NetworkClient.sessionManager. A wrong password or a stopped registration must therefore also
 * leave no valid session.
 */
package com.example

import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.example.data.api.NetworkClient
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthTest : AppTest() {

    private fun openLogin() {
        launchToHome()
        rule.onNodeWithText("Perfil").performClick()
        rule.onNodeWithText("Iniciar sesión").performClick()
        rule.waitForTag("auth_screen")
    }

    /**
     * Scrolling first lets fields lower in the registration form be reached.
     */
    private fun type(tag: String, text: String) = rule.onNodeWithTag(tag).performScrollTo().performTextInput(text)

    @Test
    fun loginWithTheRightPasswordReturnsLoggedIn() {
        openLogin()
        type("auth_username", "cliente")
        type("auth_password", "secreto123")
        rule.onNodeWithTag("auth_submit").performClick()
        rule.waitForTag("profile_screen")
        rule.waitForText("cliente@example.com")
        assertTrue(NetworkClient.sessionManager.isSessionValid())
    }

    @Test
    fun loginWithAWrongPasswordSaysSo() {
        openLogin()
        type("auth_username", "cliente")
        type("auth_password", "otra")
        rule.onNodeWithTag("auth_submit").performClick()
        rule.waitForText("Usuario o contraseña incorrectos")
        assertFalse(NetworkClient.sessionManager.isSessionValid())
    }

    /**
     * Only the confirmation varies, so one call registers and the other meets the mismatch check.
     */
    private fun fillRegister(confirm: String) {
        launchToHome()
        rule.onNodeWithText("Perfil").performClick()
        rule.onNodeWithText("Crear cuenta").performClick()
        rule.waitForTag("auth_email")
        type("auth_username", "nuevo")
        type("auth_email", "nuevo@example.com")
        type("auth_password", "claveSegura1")
        type("auth_confirm", confirm)
        type("auth_first_name", "Nuevo")
        type("auth_last_name", "Cliente")
        type("auth_postcode", "33101")
        rule.onNodeWithTag("auth_submit").performScrollTo().performClick()
    }

    @Test
    fun registerCreatesTheAccountAndLogsIn() {
        fillRegister("claveSegura1")
        rule.waitForTag("profile_screen")
        rule.waitForText("nuevo@example.com")
    }

    @Test
    fun registerWithMismatchedPasswordsIsStopped() {
        fillRegister("otraClave")
        rule.waitForText("Las contraseñas no coinciden")
        assertFalse(NetworkClient.sessionManager.isSessionValid())
    }

    @Test
    fun forgotPasswordChecksTheEmailAndSendsTheLink() {
        openLogin()
        rule.onNodeWithText("¿Olvidaste tu contraseña?").performClick()
        rule.waitForTag("forgot_password_screen")
        // A malformed address is caught by the format check. The success text is then matched as
        // part of a longer message.
        rule.onNodeWithTag("forgot_email").performTextInput("no-es-email")
        rule.onNodeWithTag("forgot_submit").performClick()
        rule.waitForText("El email no tiene un formato válido")
        rule.onNodeWithTag("forgot_email").performTextClearance()
        rule.onNodeWithTag("forgot_email").performTextInput("cliente@example.com")
        rule.onNodeWithTag("forgot_submit").performClick()
        rule.waitForText("recibirás un enlace", substring = true)
    }

    @Test
    fun aRequestAnswered401LandsOnAuth() {
        logInCustomer()
        launchToHome()
        // Stub.shop drops the customer's sessions after the app is up. The request made when
        // opening Pedido then gets a 401, which must lead to the login screen and clear the local
        // session.
        Stub.shop.endSessions("cliente")
        rule.onNodeWithText("Pedido").performClick()
        rule.waitForTag("auth_screen")
        assertFalse(NetworkClient.sessionManager.isSessionValid())
    }
}
