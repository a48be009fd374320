/*
 * Performs profile, password and email changes through the API and wraps each outcome in a Result.
 * Every call follows the same path: it sends the request, then on a successful response with a
 * body it refreshes or clears the session, and otherwise it maps the error body to an
 * AccountException through toAccountException. An IOException becomes a Generic connection error,
 * while any other exception is returned in the failure unchanged. The session manager is the
 * shared state that successful profile and email updates refresh.
 */
package com.example.data.repository

import android.content.Context
import com.example.data.api.BffApiService
import com.example.data.api.NetworkClient
import com.example.data.dto.ChangeEmailRequest
import com.example.data.dto.ChangePasswordRequest
import com.example.data.dto.ChangePasswordResponse
import com.example.data.dto.ErrorDto
import com.example.data.dto.UpdateProfileRequest
import com.example.data.dto.UserDto
import com.example.data.local.NotificationPreferences
import com.example.data.session.SessionManager
import com.example.workers.WorkManagerScheduler
import java.io.IOException
import retrofit2.Response

/**
 * context has no default, so it must always be passed; it is used only to cancel scheduled work
 * when the server requires reauthentication.
 */
class AccountRepository(
    private val api: BffApiService = NetworkClient.apiService,
    private val sessionManager: SessionManager = NetworkClient.sessionManager,
    private val notificationPrefs: NotificationPreferences = AppRepositories.notificationPreferences,
    private val context: Context
) {

    suspend fun updateProfile(
        firstName: String?,
        lastName: String?,
        phone: String?,
        postcode: String?,
        address: String? = null,
        city: String? = null,
        state: String? = null
    ): Result<UserDto> {
        return try {
            // Los campos en blanco se envían como null
            val response = api.updateProfile(
                UpdateProfileRequest(
                    firstName = firstName?.takeIf { it.isNotBlank() },
                    lastName = lastName?.takeIf { it.isNotBlank() },
                    phone = phone?.takeIf { it.isNotBlank() },
                    postcode = postcode?.takeIf { it.isNotBlank() },
                    address = address?.takeIf { it.isNotBlank() },
                    city = city?.takeIf { it.isNotBlank() },
                    state = state?.takeIf { it.isNotBlank() }
                )
            )
            // A successful status with an empty body also goes to toAccountException, which finds
            // no error body and returns the Generic connection message.
            if (response.isSuccessful && response.body() != null) {
                val user = response.body()!!.user
                // Replaces the session's user with the copy the server returned before reporting
                // success.
                sessionManager.updateUser(user)
                Result.success(user)
            } else {
                Result.failure(toAccountException(response))
            }
        } catch (e: Exception) {
            // Only IOException is rewritten into the connection message; any other exception
            // reaches the caller as is.
            Result.failure(if (e is IOException) AccountException.Generic("Sin conexión. Verifica tu red e intenta de nuevo.") else e)
        }
    }

    suspend fun changePassword(currentPassword: String, newPassword: String): Result<ChangePasswordResponse> {
        return try {
            val response = api.changePassword(ChangePasswordRequest(currentPassword, newPassword))
            if (response.isSuccessful && response.body() != null) {
                val resBody = response.body()!!
                // Preferences, scheduled work and the session are cleared, yet success is still
                // returned with the body, so callers must check reauthRequired themselves.
                if (resBody.reauthRequired) {
                    // El servidor exige volver a iniciar sesión: se limpia el estado local
                    notificationPrefs.clearAll()
                    WorkManagerScheduler.cancelAll(context)
                    sessionManager.clearSession()
                }
                Result.success(resBody)
            } else {
                Result.failure(toAccountException(response))
            }
        } catch (e: Exception) {
            Result.failure(if (e is IOException) AccountException.Generic("Sin conexión. Verifica tu red e intenta de nuevo.") else e)
        }
    }

    /**
     * newEmail and password are sent as given, nulls included, with no local checks.
     */
    suspend fun changeEmail(newEmail: String?, password: String?): Result<UserDto> {
        return try {
            val response = api.changeEmail(ChangeEmailRequest(newEmail, password))
            if (response.isSuccessful && response.body() != null) {
                val user = response.body()!!.user
                sessionManager.updateUser(user)
                Result.success(user)
            } else {
                Result.failure(toAccountException(response))
            }
        } catch (e: Exception) {
            Result.failure(if (e is IOException) AccountException.Generic("Sin conexión. Verifica tu red e intenta de nuevo.") else e)
        }
    }

    /**
     * Reads the error body as text, parses it as ErrorDto and switches on its lowercased code;
     * read or parse failures become null instead of being thrown.
     */
    private fun toAccountException(response: Response<*>): AccountException {
        val errorJson = try {
            response.errorBody()?.string()
        } catch (_: Exception) {
            null
        }
        // A missing or blank error body yields the connection message even though a response did
        // arrive.
        if (errorJson.isNullOrBlank()) {
            return AccountException.Generic("Sin conexión. Verifica tu red e intenta de nuevo.")
        }
        val errorDto = try {
            NetworkClient.moshi.adapter(ErrorDto::class.java).fromJson(errorJson)
        } catch (_: Exception) {
            null
        }
        // Lowercasing makes the match case-insensitive, so "EMAIL_IN_USE" maps to EmailInUse; an
        // unparsable body leaves code empty and falls to the else branch.
        val code = errorDto?.code?.lowercase().orEmpty()
        val rawMsg = errorDto?.message
        // Among the named codes, only missing_fields, validation_error, weak_password and
        // rate_limited show the server message, and only when it is not blank; the rest use fixed
        // local text.
        return when (code) {
            "update_failed" -> AccountException.Generic("No se pudo actualizar. Intenta de nuevo.")
            "missing_fields" -> AccountException.MissingFields(rawMsg?.takeIf { it.isNotBlank() } ?: "Faltan campos obligatorios")
            "validation_error" -> AccountException.ValidationError(rawMsg?.takeIf { it.isNotBlank() } ?: "Datos no válidos")
            "same_password" -> AccountException.SamePassword("La nueva contraseña debe ser distinta a la actual")
            "invalid_current_password" -> AccountException.InvalidCurrentPassword("La contraseña actual no es correcta")
            "weak_password" -> AccountException.WeakPassword(rawMsg?.takeIf { it.isNotBlank() } ?: "La contraseña debe tener al menos 8 caracteres")
            "invalid_password" -> AccountException.InvalidPassword("La contraseña no es correcta")
            "same_email" -> AccountException.SameEmail("El nuevo email es igual al actual")
            "email_in_use" -> AccountException.EmailInUse("No se pudo actualizar el email. Intenta con otro.")
            "rate_limited" -> AccountException.RateLimited(rawMsg?.takeIf { it.isNotBlank() } ?: "Demasiados intentos. Espera 15 minutos.")
            "not_found" -> AccountException.NotFound("Usuario no encontrado, vuelve a iniciar sesión")
            else -> {
                // Unknown codes keep the server message even if it is blank; with no message the
                // HTTP status is shown, e.g. a 500 whose body is not valid ErrorDto JSON becomes
                // "Error inesperado (500)".
                val fallback = rawMsg ?: "Error inesperado (${response.code()})"
                AccountException.Generic(fallback)
            }
        }
    }
}
