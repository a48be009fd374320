/*
 * Wraps the backend's authentication endpoints in Result values and keeps SessionManager in step
 * with what the server returns. Each suspend call builds a request DTO and sends it through the
 * api service. A success that carries a non-blank auth header is saved to the session together
 * with its user. HTTP errors become failures carrying Spanish user-facing text, either fixed per
 * status code or taken from NetworkClient.parseError. Thrown exceptions are either wrapped as
 * connection errors or passed through unchanged, depending on the method.
 */
package com.example.data.repository

import android.os.Build
import com.example.data.api.BffApiService
import com.example.data.api.NetworkClient
import com.example.data.dto.AuthResponseDto
import com.example.data.dto.ForgotPasswordRequest
import com.example.data.dto.LoginRequest
import com.example.data.dto.LogoutRequest
import com.example.data.dto.RefreshAppPasswordRequest
import com.example.data.dto.RegisterRequest
import com.example.data.dto.UserDto
import com.example.data.session.SessionManager

/**
 * Both defaults come from NetworkClient, so a repository built with no arguments shares that
 * object's api service and session store.
 */
class AuthRepository(
    private val api: BffApiService = NetworkClient.apiService,
    private val sessionManager: SessionManager = NetworkClient.sessionManager
) {

    suspend fun login(username: String, password: String): Result<AuthResponseDto> {
        return try {
            // The manufacturer and model are joined by one space, so "Google" and "Pixel 7" give
            // "Google Pixel 7". The result is sent as the device name.
            val deviceName = "${Build.MANUFACTURER} ${Build.MODEL}"
            val response = api.login(LoginRequest(username, password, deviceName))
            if (response.isSuccessful) {
                val authResponse = response.body()
                // A 2xx reply with no body or with a null or blank header counts as a failure and
                // saves nothing, so the session never stores an empty header.
                if (authResponse != null && !authResponse.authHeader.isNullOrBlank()) {
                    sessionManager.saveAuth(authResponse.authHeader, authResponse.user)
                    Result.success(authResponse)
                } else {
                    Result.failure(Exception("Respuesta de autenticación incompleta"))
                }
            } else {
                // Only 401 and 429 get fixed messages. Every other status uses whatever text
                // parseError extracts from the error response.
                val errorMsg = when (response.code()) {
                    401 -> "Usuario o contraseña incorrectos"
                    429 -> "Demasiados intentos. Por favor espera unos minutos."
                    else -> NetworkClient.parseError(response)
                }
                Result.failure(Exception(errorMsg))
            }
        } catch (e: Exception) {
            // Any exception, including one thrown by saveAuth, is reported as a connection error.
            // The text falls back to a fixed hint when the exception has no localized message.
            Result.failure(Exception("Error de conexión: ${e.localizedMessage ?: "Verifica tu internet"}"))
        }
    }

    suspend fun register(
        username: String,
        email: String,
        password: String,
        firstName: String? = null,
        lastName: String? = null,
        phone: String? = null,
        postcode: String? = null,
        address: String? = null,
        city: String? = null,
        state: String? = null
    ): Result<AuthResponseDto> {
        return try {
            val response = api.register(
                RegisterRequest(
                    username = username,
                    email = email,
                    password = password,
                    firstName = firstName?.trim()?.takeIf { it.isNotBlank() },
                    lastName = lastName?.trim()?.takeIf { it.isNotBlank() },
                    phone = phone?.trim()?.takeIf { it.isNotBlank() },
                    postcode = postcode?.trim()?.takeIf { it.isNotBlank() },
                    address = address?.trim()?.takeIf { it.isNotBlank() },
                    city = city?.trim()?.takeIf { it.isNotBlank() },
                    state = state?.trim()?.takeIf { it.isNotBlank() }
                )
            )
            if (response.isSuccessful) {
                val authResponse = response.body()
                if (authResponse != null && !authResponse.authHeader.isNullOrBlank()) {
                    sessionManager.saveAuth(authResponse.authHeader, authResponse.user)
                    Result.success(authResponse)
                } else {
                    Result.failure(Exception("Respuesta de registro incompleta"))
                }
            } else {
                val errorMsg = NetworkClient.parseError(response)
                // parseError runs for every error status, but for 429 its result is discarded in
                // favour of the fixed limit message.
                Result.failure(Exception(if (response.code() == 429) "Límite de registros alcanzado. Intenta más tarde." else errorMsg))
            }
        } catch (e: Exception) {
            Result.failure(Exception("Error de conexión: ${e.localizedMessage ?: "Verifica tu internet"}"))
        }
    }

    suspend fun me(): Result<UserDto> {
        return try {
            val response = api.getMe()
            // The non-null check on body() is what makes the !! on the next line hold. updateUser
            // replaces only the stored user, not the auth header.
            if (response.isSuccessful && response.body() != null) {
                val user = response.body()!!
                sessionManager.updateUser(user)
                Result.success(user)
            } else {
                Result.failure(Exception(NetworkClient.parseError(response)))
            }
        } catch (e: Exception) {
            // Unlike login and register, exceptions here are returned unwrapped, so callers see
            // the original type and message.
            Result.failure(e)
        }
    }

    suspend fun refreshToken(): Result<String> {
        return try {
            val deviceName = "${Build.MANUFACTURER} ${Build.MODEL}"
            val response = api.refreshAppPassword(RefreshAppPasswordRequest(deviceName))
            if (response.isSuccessful && response.body() != null) {
                val body = response.body()!!
                val newHeader = body.authHeader
                // If the header is missing or blank, the stored session is left untouched.
                if (!newHeader.isNullOrBlank()) {
                    // Actualizar usuario si viene incluido
                    if (body.user != null) {
                        sessionManager.saveAuth(newHeader, body.user)
                    } else {
                        // When the reply carries no user, the session's current user is saved
                        // again with the new header. That value may itself be null.
                        sessionManager.saveAuth(newHeader, sessionManager.currentUser.value)
                    }
                    Result.success(newHeader)
                } else {
                    Result.failure(Exception("No se recibió nuevo auth header"))
                }
            } else {
                Result.failure(Exception(NetworkClient.parseError(response)))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun logout(): Result<Unit> {
        return try {
            // The logout response is not inspected. Only a thrown exception reaches the catch
            // block, and both paths clear the local session.
            api.logout(LogoutRequest())
            sessionManager.clearAuth()
            Result.success(Unit)
        } catch (e: Exception) {
            // Limpiar localmente aunque el servidor falle
            sessionManager.clearAuth()
            // Because this branch also reports success, callers cannot tell whether the
            // server-side logout worked.
            Result.success(Unit)
        }
    }

    suspend fun requestPasswordReset(email: String): Result<String> {
        return try {
            val response = api.forgotPassword(ForgotPasswordRequest(email.trim()))
            if (response.isSuccessful && response.body() != null) {
                // A missing or blank server message is replaced by a fixed Spanish notice.
                val message = response.body()?.message
                    ?.takeIf { it.isNotBlank() }
                    ?: "Si el email existe en nuestra base de datos, recibirás un correo con instrucciones."
                Result.success(message)
            } else {
                Result.failure(Exception(NetworkClient.parseError(response)))
            }
        } catch (e: Exception) {
            Result.failure(Exception("Error de conexión: ${e.localizedMessage ?: "Verifica tu internet"}"))
        }
    }
}
