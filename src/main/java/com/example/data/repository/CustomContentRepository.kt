package com.example.data.repository

import com.example.data.api.CustomContentApi
import com.example.data.dto.CustomContentFields
import com.example.data.dto.VersioningInfo
import com.example.data.local.CustomContentCache

/**
 * Repositorio de Custom Content.
 *
 * Flujo:
 *   1) Intenta usar el caché fresco (TTL).
 *   2) Si expiró o no hay caché, llama al backend.
 *   3) Si el backend falla, devuelve el último caché disponible (stale).
 *   4) Si tampoco hay caché, devuelve el error para que la UI lo oculte.
 */
class CustomContentRepository(
    private val api: CustomContentApi,
    private val cache: CustomContentCache
) {
    /**
     * @param forceRefresh si true, se salta el caché fresco y va directo al backend.
     */
    suspend fun get(forceRefresh: Boolean = false): Result<CustomContentFields> {
        // A fresh cache hit returns with no network call. forceRefresh skips only this check, not
        // the stale fallback below.
        if (!forceRefresh) {
            cache.get()?.let { return Result.success(it) }
        }
        return try {
            val response = api.getCustomContent()
            // Written before returning, so later calls without forceRefresh within the TTL are
            // served from the cache.
            cache.set(response.fields, 60)
            Result.success(response.fields)
        } catch (e: Exception) {
            // Fallback: caché stale si existe
            cache.get(true)?.let { return Result.success(it) }
            Result.failure(e)
        }
    }

    /**
     * Devuelve solo la información de versioning.
     */
    suspend fun getVersioning(): Result<VersioningInfo> {
        // Always goes to the network and never reads or writes the cache, so it fails offline even
        // when content is cached.
        return try {
            val response = api.getCustomContent()
            Result.success(response.versioning)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
