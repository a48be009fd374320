/*
 * Holds an address read from snake_case JSON keys through the Moshi adapter requested by
 * JsonClass, with every field taking a default when its key is absent. Computed getters merge the
 * alternative key spellings into single address1, address2 and address values.
 */
package com.example.data.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserAddressDto(
    @Json(name = "first_name") val firstName: String = "",
    @Json(name = "last_name") val lastName: String = "",
    @Json(name = "phone") val phone: String? = null,
    @Json(name = "email") val email: String? = null,
    @Json(name = "company") val company: String? = null,
    @Json(name = "postcode") val postcode: String? = null,
    // Both `address_1` and `address1` are accepted.
    @Json(name = "address_1") val address1Underscore: String? = null,
    @Json(name = "address1") val address1NoUnderscore: String? = null,
    @Json(name = "address_2") val address2Underscore: String? = null,
    @Json(name = "address2") val address2NoUnderscore: String? = null,
    @Json(name = "address") val rawAddress: String? = null,
    @Json(name = "city") val city: String? = null,
    @Json(name = "state") val state: String? = null,
    @Json(name = "country") val country: String? = null,
) {
    // Prefer the non-blank underscore form, else fall back to the other one.
    val address1: String? get() =
        address1Underscore?.takeIf { it.isNotBlank() } ?: address1NoUnderscore
    /**
     * Example: an address_2 of spaces with an address2 of "Unit 4" yields "Unit 4", and a blank
     * address_2 with a null address2 yields null.
     */
    val address2: String? get() =
        address2Underscore?.takeIf { it.isNotBlank() } ?: address2NoUnderscore
    /**
     * Falls back to the address1 getter, so a blank or missing address can still resolve through
     * either address1 spelling.
     */
    val address: String? get() =
        rawAddress?.takeIf { it.isNotBlank() } ?: address1
}
