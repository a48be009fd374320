/*
 * Unit-tests rules of the shell without any UI: how API errors become messages, how version
 * strings compare, how long the store-status poll waits, and how the next opening is parsed and
 * shown. Each rule is called directly with built inputs, so the expected values pin the rules
 * down.
 */
package com.example

import com.example.data.api.NetworkClient
import com.example.data.dto.StoreStatusDto
import com.example.ui.screens.StoreViewModel
import com.example.util.VersionUtils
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
class ShellRulesTest {

    /**
     * Wraps a status and body in a Retrofit error response, so parseError sees what a failed call
     * would hand it.
     */
    private fun error(status: Int, body: String) =
        NetworkClient.parseError(Response.error<Any>(status, body.toResponseBody("application/json".toMediaType())))

    @Test
    fun parseErrorMapsCodesStatusesAndFallbacks() {
        val expired = "Tu sesión ha expirado. Por favor inicia sesión de nuevo."
        // Any 401 counts as an expired session, whatever the code and even with an empty body. A
        // 403 counts only with INVALID_APP_PASSWORD.
        assertEquals(expired, error(401, """{"code":"whatever","message":"x"}"""))
        assertEquals(expired, error(403, """{"code":"INVALID_APP_PASSWORD"}"""))
        assertEquals(expired, error(401, ""))
        // Known codes map to fixed text, except store_closed, which passes the server's message
        // through.
        assertEquals("Tu carrito está vacío.", error(400, """{"code":"empty_cart","message":"x"}"""))
        assertEquals("Cerrado hoy", error(403, """{"code":"store_closed","message":"Cerrado hoy"}"""))
        // A message containing invalid_postcode is matched by substring, even when the code is
        // unknown.
        assertEquals("El código postal debe tener 5 dígitos", error(400, """{"code":"x","message":"bad invalid_postcode"}"""))
        assertEquals("Mensaje del servidor", error(400, """{"code":"other","message":"Mensaje del servidor"}"""))
        // Without a message, a 500 names its status. An empty body is read as a connection error,
        // and a non-JSON 502 gives the unexpected-error text with its status.
        assertEquals("Error del servidor (500)", error(500, """{"code":"other"}"""))
        assertEquals("Error de conexión. Intenta de nuevo.", error(500, ""))
        assertEquals("Ocurrió un error inesperado (502)", error(502, "<html>"))
    }

    @Test
    fun versionComparison() {
        assertTrue(VersionUtils.isNewerVersion("1.4", "1.3"))
        // A leading v is ignored and missing parts count as zero, so 1.3.0 equals 1.3 and is not
        // newer.
        assertTrue(VersionUtils.isNewerVersion("v1.3.1", "1.3"))
        assertFalse(VersionUtils.isNewerVersion("1.3.0", "1.3"))
        assertFalse(VersionUtils.isNewerVersion("1.2.9", "1.3"))
        // Empty or non-numeric text is not counted as newer.
        assertFalse(VersionUtils.isNewerVersion("", "1.3"))
        assertFalse(VersionUtils.isNewerVersion("beta", "1.3"))
    }

    @Test
    fun pollingDelayFollowsFailuresAndTheNextOpening() {
        val vm = StoreViewModel()
        val now = 1_000_000_000_000L
        fun closedUntil(ms: Long) = StoreStatusDto(closed = true, nextOpen = java.time.Instant.ofEpochMilli(now + ms).toString())
        // Without nextOpen, the delay follows failures: 60 s for 0 or 1 failures, 240 s at 3, and
        // a 300 s cap reached by 40.
        assertEquals(60_000L, vm.calculateNextDelayMillis(StoreStatusDto(closed = true), failures = 1, currentTimeMillis = now))
        assertEquals(240_000L, vm.calculateNextDelayMillis(StoreStatusDto(closed = true), failures = 3, currentTimeMillis = now))
        assertEquals(300_000L, vm.calculateNextDelayMillis(StoreStatusDto(closed = true), failures = 40, currentTimeMillis = now))
        assertEquals(60_000L, vm.calculateNextDelayMillis(StoreStatusDto(closed = true), failures = 0, currentTimeMillis = now))
        // With nextOpen set, the delay depends on how far away it is. Two days away gives the 300
        // s cap, three minutes gives 120 s and 30 s gives exactly 30 s. Five seconds is raised to
        // 15 s, and an hour gives 60 s.
        assertEquals(300_000L, vm.calculateNextDelayMillis(closedUntil(2 * 86_400_000L), 0, now))
        assertEquals(120_000L, vm.calculateNextDelayMillis(closedUntil(180_000L), 0, now))
        assertEquals(30_000L, vm.calculateNextDelayMillis(closedUntil(30_000L), 0, now))
        assertEquals(15_000L, vm.calculateNextDelayMillis(closedUntil(5_000L), 0, now))
        assertEquals(60_000L, vm.calculateNextDelayMillis(closedUntil(3_600_000L), 0, now))
    }

    @Test
    fun nextOpenParsingAndNotice() {
        val status = StoreStatusDto(closed = true, nextOpen = "2026-03-02T09:30:00-05:00")
        // The offset in nextOpen is taken into account when converting to epoch millis.
        assertEquals(java.time.OffsetDateTime.parse("2026-03-02T09:30:00-05:00").toInstant().toEpochMilli(), status.getNextOpenEpochMillis())
        // The notice is Spanish text with weekday, day, month and time. A reopenDate on its own
        // gives a date-only notice.
        assertEquals("Próxima apertura: lunes 2 de marzo a las 09:30", status.getFormattedOpeningNotice())
        assertEquals("Reapertura: 5 de enero de 2027", StoreStatusDto(closed = true, reopenDate = "2027-01-05").getFormattedOpeningNotice())
        // A blank nextOpen gives no time, and a default status gives no notice.
        assertNull(StoreStatusDto(closed = true, nextOpen = "  ").getNextOpenEpochMillis())
        assertNull(StoreStatusDto().getFormattedOpeningNotice())
    }
}
