/*
 * Tests authentication rules without the UI: login error messages by HTTP status, the 30-day idle
 * limit of SessionManager, and the checks in registerProblem. Failures come from a proxy
 * BffApiService that answers every call with one error Response. Session age is set by writing
 * key_last_used straight into the session's SharedPreferences.
 */
package com.example

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.example.data.api.BffApiService
import com.example.data.repository.AuthRepository
import com.example.data.session.SessionManager
import com.example.ui.screens.registerProblem
import com.example.ui.screens.showAddressTooLongSnackbar
import com.example.ui.screens.showInvalidEmailSnackbar
import com.example.ui.screens.showInvalidPhoneSnackbar
import com.example.ui.screens.showInvalidPostalCodeSnackbar
import com.example.ui.screens.showLastNameTooLongSnackbar
import com.example.ui.screens.showNameTooLongSnackbar
import java.lang.reflect.Proxy
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
class AuthRulesTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    /** A BffApiService whose login answers with this status and body. */
    private fun apiAnswering(status: Int, body: String) = Proxy.newProxyInstance(
        BffApiService::class.java.classLoader, arrayOf(BffApiService::class.java)
    ) { _, _, _ -> Response.error<Any>(status, body.toResponseBody("application/json".toMediaType())) } as BffApiService

    /**
     * Returns only the failure's message, or null if login succeeded.
     */
    private fun loginMessage(status: Int, body: String) = runBlocking {
        AuthRepository(apiAnswering(status, body), SessionManager(context)).login("a", "b").exceptionOrNull()?.message
    }

    @Test
    fun loginMessagesByStatus() {
        // The 401 text is fixed whatever the server says, and a 429 needs no code or message in
        // its body.
        assertEquals("Usuario o contraseña incorrectos", loginMessage(401, """{"code":"x","message":"y"}"""))
        assertEquals("Demasiados intentos. Por favor espera unos minutos.", loginMessage(429, "{}"))
        assertEquals("El email no es válido.", loginMessage(400, """{"code":"invalid_email","message":"y"}"""))
    }

    @Test
    fun sessionEndsAfterThirtyDaysWithoutUse() {
        val session = SessionManager(context)
        val prefs = context.getSharedPreferences("delicias_session_prefs", Context.MODE_PRIVATE)
        session.saveAuth("Basic abc", null)
        // The L suffix makes the product a Long: 31 days is 2,678,400,000 ms, which is past Int's
        // 2,147,483,647. commit() writes synchronously, so the check below sees the new value.
        prefs.edit().putLong("key_last_used", System.currentTimeMillis() - 29L * 24 * 3600 * 1000).commit()
        assertTrue(session.isSessionValid())
        prefs.edit().putLong("key_last_used", System.currentTimeMillis() - 31L * 24 * 3600 * 1000).commit()
        // At 29 days the session holds and at 31 it does not. An expired session also yields no
        // auth header.
        assertFalse(session.isSessionValid())
        assertNull(session.getAuthHeader())
        // An app start that finds such a session stored starts logged out.
        session.saveAuth("Basic abc", null)
        prefs.edit().putLong("key_last_used", System.currentTimeMillis() - 31L * 24 * 3600 * 1000).commit()
        // A new SessionManager over the same stored data starts with isLoggedIn false.
        assertFalse(SessionManager(context).isLoggedIn.value)
    }

    /**
     * The defaults form a valid registration with matching passwords, so each call below changes
     * one field.
     */
    private fun problem(
        email: String = "a@b.co", first: String = "Ana", last: String = "Pérez", phone: String = "",
        postcode: String = "", address: String = "", city: String = "", state: String = ""
    ) = registerProblem("ana", email, "clave1234", "clave1234", first, last, phone, postcode, address, city, state)

    @Test
    fun registerChecksAndTheirLimits() {
        // Values at the limits pass: a 100-character first name, a 200-character address, a phone
        // with + and spaces, and a five-digit postcode.
        assertNull(problem(first = "a".repeat(100), address = "d".repeat(200), phone = "+53 5 123 4567", postcode = "10400"))
        // Each failure is reported as a reference to the snackbar function to show. References to
        // the same top-level function compare equal.
        assertEquals(::showInvalidEmailSnackbar, problem(email = "ana@"))
        assertEquals(::showNameTooLongSnackbar, problem(first = "a".repeat(101)))
        assertEquals(::showLastNameTooLongSnackbar, problem(last = "a".repeat(101)))
        assertEquals(::showInvalidPhoneSnackbar, problem(phone = "12ab"))
        assertEquals(::showInvalidPostalCodeSnackbar, problem(postcode = "1040"))
        assertEquals(::showAddressTooLongSnackbar, problem(address = "d".repeat(201)))
    }
}
