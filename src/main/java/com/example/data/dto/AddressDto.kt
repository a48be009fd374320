/*
 * Holds a postal address with contact fields, under the server's snake_case JSON keys.
 */
package com.example.data.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Each field but email defaults to an empty string, so a key the server leaves out reads as blank.
 * Email alone may be null.
 */
@JsonClass(generateAdapter = true)
data class AddressDto(
    @Json(name = "first_name") val firstName: String = "",
    @Json(name = "last_name") val lastName: String = "",
    @Json(name = "email") val email: String? = null,
    @Json(name = "address_1") val address1: String = "",
    @Json(name = "address_2") val address2: String = "",
    @Json(name = "city") val city: String = "",
    @Json(name = "state") val state: String = "",
    @Json(name = "postcode") val postcode: String = "",
    @Json(name = "country") val country: String = "",
    @Json(name = "phone") val phone: String = "",
    @Json(name = "company") val company: String = ""
)

