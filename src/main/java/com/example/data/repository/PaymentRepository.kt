/*
 * Turns two server calls into Result values. A successful status with a body becomes success. A
 * failed status, a null body or a thrown exception becomes failure.
 */
package com.example.data.repository

import com.example.data.api.BffApiService
import com.example.data.api.NetworkClient
import com.example.data.dto.PaymentGatewayDto
import com.example.data.dto.ShippingMethodDto

/** The shop's payment gateways and the shipping methods offered for an address. */
class PaymentRepository(private val api: BffApiService = NetworkClient.apiService) {

    /**
     * The catch takes every Exception, including a coroutine's CancellationException, and returns
     * it as a failure value rather than rethrowing.
     */
    suspend fun getGateways(): Result<List<PaymentGatewayDto>> =
        try {
            // On failure, the message is whatever NetworkClient.parseError derives from the
            // response, wrapped in a plain Exception.
            api.getPaymentGateways().let { resp ->
                if (resp.isSuccessful && resp.body() != null) Result.success(resp.body()!!)
                else Result.failure(Exception(NetworkClient.parseError(resp)))
            }
        } catch (e: Exception) { Result.failure(e) }

    /**
     * Every address part defaults to null, so a call with no arguments passes no address values to
     * the API call.
     */
    suspend fun getShippingMethods(
        country: String? = null,
        state: String? = null,
        city: String? = null,
        postcode: String? = null
    ): Result<List<ShippingMethodDto>> =
        try {
            api.getShippingMethods(country, state, city, postcode).let { resp ->
                if (resp.isSuccessful && resp.body() != null) Result.success(resp.body()!!)
                else Result.failure(Exception(NetworkClient.parseError(resp)))
            }
        } catch (e: Exception) { Result.failure(e) }
}
