package com.example.data.api

import com.example.data.session.SessionManager
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Inyecta la cabecera Authorization en cada petición, usando el encabezado
 * guardado en [SessionManager]. No añade la cabecera a las peticiones de
 * login o registro.
 */
class AuthInterceptor(
    private val sessionManager: SessionManager
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val path = request.url.encodedPath

        // Login y registro se envían sin cabecera Authorization.
        val skipAuth = path.contains("/auth/login") || path.contains("/auth/register")
        // contains matches anywhere in the path, so a path like "/v1/auth/login" is skipped too.
        if (skipAuth) return chain.proceed(request)

        val header = sessionManager.getAuthHeader()
        // A null or blank stored header sends the request as it is. Otherwise header() replaces
        // any Authorization already set.
        val newRequest = if (!header.isNullOrBlank()) {
            request.newBuilder()
                .header("Authorization", header)
                .build()
        } else {
            request
        }

        return chain.proceed(newRequest)
    }
}
