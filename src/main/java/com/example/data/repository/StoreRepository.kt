/*
 * Fetches the store's open/closed status from the API and keeps it in a state flow that also
 * serves as a 60-second cache. getStoreStatus runs on the IO dispatcher and returns the cached
 * value while it is fresh. Otherwise it calls the API, and a successful body is stored and
 * time-stamped. Errors leave the cache as it was and come back as a failed Result.
 */
package com.example.data.repository

import android.util.Log
import com.example.data.api.BffApiService
import com.example.data.api.NetworkClient
import com.example.data.dto.StoreStatusDto
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * When customApi is given, it replaces NetworkClient.apiService for every fetch.
 */
class StoreRepository(
    private val customApi: BffApiService? = null,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) {
    private val _storeStatus = MutableStateFlow<StoreStatusDto?>(null)
    val storeStatus: StateFlow<StoreStatusDto?> = _storeStatus.asStateFlow()

    /**
     * This is set only on a successful fetch. Until then the status is null, so the cache check
     * fails.
     */
    private var lastFetchTimestamp = 0L
    private val cacheTtlMillis = 60_000L // Cache store status for 60 seconds

    private fun getApi(): BffApiService = customApi ?: NetworkClient.apiService

    suspend fun getStoreStatus(forceRefresh: Boolean = false): Result<StoreStatusDto> =
        withContext(ioDispatcher) {
            val now = System.currentTimeMillis()
            val current = _storeStatus.value
            
            // Example: with a fetch at 10_000 ms, a call at 69_999 gives an age of 59_999, which
            // is cached. A call at 70_000 refetches. forceRefresh always refetches.
            if (!forceRefresh && current != null && (now - lastFetchTimestamp) < cacheTtlMillis) {
                Log.d("StoreRepository", "Returning cached store status (age: ${(now - lastFetchTimestamp)/1000}s): closed=${current.closed}")
                return@withContext Result.success(current)
            }

            try {
                val response = getApi().getStoreStatus()
                if (response.isSuccessful && response.body() != null) {
                    val statusData = response.body()!!
                    _storeStatus.value = statusData
                    // This uses the time taken before the request, so the cache age counts from
                    // when the fetch began.
                    lastFetchTimestamp = now
                    Log.d("StoreRepository", "Store status successfully fetched: closed=${statusData.closed}, reason=${statusData.reason}, message=${statusData.message}, nextOpen=${statusData.nextOpen}")
                    Result.success(statusData)
                } else {
                    // This handles a non-2xx response or an empty body.
                    val err = NetworkClient.parseError(response)
                    Log.w("StoreRepository", "Store status API responded with error: $err")
                    Result.failure(Exception(err))
                }
            } catch (e: Exception) {
                Log.e("StoreRepository", "Exception fetching store status: ${e.message}", e)
                Result.failure(e)
            }
        }
}
