/*
 * Declares one GET call to custom-content returning the body directly.
 */
package com.example.data.api

import com.example.data.dto.CustomContentResponse
import retrofit2.http.GET

interface CustomContentApi {
    @GET("custom-content")
    suspend fun getCustomContent(): CustomContentResponse
}
