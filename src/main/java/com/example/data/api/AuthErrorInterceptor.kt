package com.example.data.api

import com.example.data.session.SessionManager
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Detecta respuestas que indican pérdida de autenticación (401 / 403 con clave
 * de aplicación inválida) y notifica al [SessionManager].
 */
class AuthErrorInterceptor(
    private val sessionManager: SessionManager
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val path = request.url.encodedPath

        // The request is sent first, so the caller always gets back the same response; this
        // interceptor only inspects the status and body.
        val response = chain.proceed(request)

        // Login y registro no cuentan como sesión expirada.
        val isAuthEndpoint =
            path.contains("/auth/login") || path.contains("/auth/register")

        if (!isAuthEndpoint) {
            val is401 = response.code == 401
            val is403AppPassword = if (response.code == 403) {
                // peekBody copies up to 1024 bytes and leaves the real body unread. Any read error
                // counts as not expired.
                runCatching {
                    // Limitar la lectura del cuerpo a 1 KB para no consumirlo.
                    val peek = response.peekBody(1024).string()
                    peek.contains("invalid_app_password")
                }.getOrDefault(false)
            } else false

            if (is401 || is403AppPassword) {
                sessionManager.notifyAuthExpired()
            }
        }

        return response
    }
}
