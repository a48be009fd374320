/*
 * Describes a user account as the server sends it: identity, names, roles, contact data, and
 * billing details.
 */
package com.example.data.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Every field has a default, so an empty JSON object parses to id 0 with blank names. name and
 * display_name are separate nullable keys. The flat billing_ fields sit beside the nested billing
 * and shipping objects, and each is read only from its own key, so one may be set while the other
 * is null.
 */
@JsonClass(generateAdapter = true)
data class UserDto(
    @Json(name = "id") val id: Long = 0L,
    @Json(name = "username") val username: String = "",
    @Json(name = "email") val email: String = "",
    @Json(name = "name") val name: String? = null,
    @Json(name = "display_name") val displayNameField: String? = null,
    @Json(name = "first_name") val firstName: String = "",
    @Json(name = "last_name") val lastName: String = "",
    @Json(name = "roles") val roles: List<String> = emptyList(),
    @Json(name = "avatar") val avatar: String? = null,
    @Json(name = "phone") val phone: String? = null,
    @Json(name = "postcode") val postcode: String? = null,
    @Json(name = "address") val address: String? = null,
    @Json(name = "city") val city: String? = null,
    @Json(name = "state") val state: String? = null,
    @Json(name = "billing") val billing: UserAddressDto? = null,
    @Json(name = "shipping") val shipping: UserAddressDto? = null,
    @Json(name = "billing_address_1") val billingAddress1: String? = null,
    @Json(name = "billing_address_2") val billingAddress2: String? = null,
    @Json(name = "billing_country") val billingCountry: String? = null,
    @Json(name = "billing_state") val billingState: String? = null,
    @Json(name = "billing_city") val billingCity: String? = null,
    @Json(name = "billing_postcode") val billingPostcode: String? = null,
    @Json(name = "billing_phone") val billingPhone: String? = null,
    @Json(name = "billing_email") val billingEmail: String? = null
)

