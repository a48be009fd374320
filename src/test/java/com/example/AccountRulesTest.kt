/*
 * Checks account and recipient rules below the UI, using the Android context that Robolectric
 * supplies. It covers profile-edit validation, how HTTP error responses become AccountException
 * and DestinatarioException, recipient-form validation, dropping a late municipality list, and
 * caching of custom content. Remote services are replaced by java.lang.reflect.Proxy instances
 * that answer every call with one fixed error Response, by a hand-written CustomContentApi, or by
 * slowApi.
 */
package com.example

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.example.data.api.BffApiService
import com.example.data.api.CustomContentApi
import com.example.data.dto.CustomContentFields
import com.example.data.dto.CustomContentResponse
import com.example.data.local.CustomContentCache
import com.example.data.repository.AccountException
import com.example.data.repository.AccountRepository
import com.example.data.repository.AppRepositories
import com.example.data.repository.CustomContentRepository
import com.example.data.dto.ProvinciaDto
import com.example.data.repository.DestinatarioException
import com.example.data.repository.DestinatariosRepository
import com.example.data.session.SessionManager
import com.example.ui.screens.account.EditProfileState
import com.example.ui.screens.account.EditProfileViewModel
import com.example.ui.screens.destinatarios.DestinatarioFormViewModel
import java.io.IOException
import java.lang.reflect.Proxy
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
class AccountRulesTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * Builds a failed Retrofit Response with this status and a JSON-typed body. The body is passed
     * raw, so callers can feed blank or non-JSON text, as the 502 cases do.
     */
    private fun error(status: Int, body: String) = Response.error<Any>(status, body.toResponseBody("application/json".toMediaType()))

    @Test
    fun editProfileReportsEveryFailedCheckAtOnce() {
        // One submit with four bad fields must give a single Error naming every failure, joined by
        // ". " in the order name, phone, postcode, address. 201 characters is one past the 200 in
        // the address message.
        val vm = EditProfileViewModel()
        vm.submit("a".repeat(101), "Pérez", "12ab", "1234", address = "d".repeat(201))
        assertEquals(
            EditProfileState.Error("El nombre es demasiado largo. El teléfono no tiene un formato válido. El código postal debe tener 5 dígitos. La dirección no debe superar 200 caracteres"),
            vm.state.value
        )
        // Empty phone and postcode and a one-space address raise no error, so those fields are
        // only checked for bad or overlong content.
        vm.submit("Ana", "Pérez", "", "", address = " ")
        assertTrue(vm.state.value !is EditProfileState.Error)
    }

    @Test
    fun accountErrorCodesBecomeTheirExceptions() = runBlocking {
        // Every proxy method returns error(status, body) whatever its name or arguments, so
        // changePassword and changeEmail meet the same failure.
        fun repoAnswering(status: Int, body: String) = AccountRepository(
            Proxy.newProxyInstance(BffApiService::class.java.classLoader, arrayOf(BffApiService::class.java)) { _, _, _ ->
                error(status, body)
            } as BffApiService,
            SessionManager(context), AppRepositories.notificationPreferences, context
        )
        // INVALID_CURRENT_PASSWORD on a 403 becomes InvalidCurrentPassword with a fixed message;
        // the server's "x" is not shown.
        val wrong = repoAnswering(403, """{"code":"INVALID_CURRENT_PASSWORD","message":"x"}""").changePassword("a", "b").exceptionOrNull()
        assertTrue(wrong is AccountException.InvalidCurrentPassword)
        assertEquals("La contraseña actual no es correcta", wrong?.message)
        // For weak_password a non-blank server message is kept, and a blank one falls back to the
        // fixed eight-character text.
        assertEquals("Mínimo 10", repoAnswering(400, """{"code":"weak_password","message":"Mínimo 10"}""").changePassword("a", "b").exceptionOrNull()?.message)
        assertEquals("La contraseña debe tener al menos 8 caracteres", repoAnswering(400, """{"code":"weak_password","message":" "}""").changePassword("a", "b").exceptionOrNull()?.message)
        assertTrue(repoAnswering(409, """{"code":"email_in_use"}""").changeEmail("a@b.co", "x").exceptionOrNull() is AccountException.EmailInUse)
        // A 500 with an empty body ends in the no-connection message.
        assertEquals("Sin conexión. Verifica tu red e intenta de nuevo.", repoAnswering(500, "").changeEmail("a@b.co", "x").exceptionOrNull()?.message)
    }

    @Test
    fun recipientFormChecksBeforeSaving() {
        val vm = DestinatarioFormViewModel()
        vm.onApellidosChange("Díaz")
        vm.onDireccionChange("Calle 1")
        vm.onTelefonoChange("12")
        vm.toggleShowCoordinates()
        vm.onLatitudChange("95")
        vm.save()
        val state = vm.uiState.value
        assertEquals("El nombre es obligatorio", state.nombreError)
        assertEquals(null, state.apellidosError)
        assertEquals("Selecciona una provincia", state.provinciaError)
        assertEquals("Selecciona un municipio", state.municipioError)
        assertEquals("Formato de teléfono inválido (7 a 20 caracteres)", state.telefonoError)
        assertEquals("La latitud debe estar entre -90 y 90", state.coordenadasError)
        assertEquals(false, state.isSaving)
    }

    @Test
    fun aLateMunicipioListOfTheEarlierProvinceIsDropped() {
        Stub.server.reset()
        val havanaAnswers = CompletableDeferred<Unit>()
        // The slowApi predicate singles out getMunicipios for LH. havanaAnswers is completed only
        // after the Matanzas list is in uiState, so the La Habana answer arrives second.
        val vm = DestinatarioFormViewModel(DestinatariosRepository(slowApi(havanaAnswers) { name, args -> name == "getMunicipios" && args[0] == "LH" }))
        vm.onProvinciaSelected(ProvinciaDto("LH", "La Habana"))
        vm.onProvinciaSelected(ProvinciaDto("MTZ", "Matanzas"))
        awaitMain { vm.uiState.value.municipios.isNotEmpty() }
        havanaAnswers.complete(Unit)
        // After the late answer has had time to arrive, the list still holds the two Matanzas ids,
        // so a reply for a province no longer selected is ignored.
        idleMainForAWhile()
        assertEquals(listOf("MTZ-MTZ", "MTZ-CARD"), vm.uiState.value.municipios.map { it.id })
    }

    @Test
    fun recipientErrorsFromResponses() {
        // 409 HAS_ORDERS keeps the server's message. A 404 not_found sets isNotFound but replaces
        // "nope" with a fixed text.
        val hasOrders = DestinatarioException.fromResponse(error(409, """{"code":"HAS_ORDERS","message":"Tiene 2 pedidos"}"""))
        assertTrue(hasOrders.isHasOrders)
        assertEquals("Tiene 2 pedidos", hasOrders.message)
        val notFound = DestinatarioException.fromResponse(error(404, """{"code":"not_found","message":"nope"}"""))
        assertTrue(notFound.isNotFound)
        assertEquals("El destinatario no existe o ya fue eliminado.", notFound.message)
        // Without a message the text names the status. A blank 502 body is coded network_error,
        // while the non-JSON "<html>" is coded unexpected.
        assertEquals("Error del servidor (500)", DestinatarioException.fromResponse(error(500, """{"code":"x"}""")).message)
        assertEquals("network_error", DestinatarioException.fromResponse(error(502, " ")).code)
        assertEquals("unexpected", DestinatarioException.fromResponse(error(502, "<html>")).code)
    }

    @Test
    fun customContentIsCachedAndServedStaleWhenTheServerFails() = runBlocking {
        // calls counts fetches that reached the api and goes into the returned text, so "Horario
        // 1" marks the first fetch.
        var calls = 0
        var failing = false
        val api = object : CustomContentApi {
            override suspend fun getCustomContent(): CustomContentResponse {
                calls++
                if (failing) throw IOException("sin red")
                return CustomContentResponse(fields = CustomContentFields(field1 = "Horario $calls"))
            }
        }
        val cache = CustomContentCache(context)
        // Cleared so that the first get() has to reach the api, whatever the context's storage
        // already holds.
        cache.clear()
        val repo = CustomContentRepository(api, cache)
        assertEquals("Horario 1", repo.get().getOrThrow().field1)
        assertEquals("Horario 1", repo.get().getOrThrow().field1)
        // The second get() was served from the cache.
        assertEquals(1, calls)
        failing = true
        // A forced refresh hits the failing api, yet the cached value comes back as success. The
        // failure only surfaces once the cache is empty.
        assertEquals("Horario 1", repo.get(forceRefresh = true).getOrThrow().field1)
        cache.clear()
        assertTrue(repo.get(forceRefresh = true).isFailure)
    }
}
