/*
 * Converts JSON objects to and from UserAddressDto with Moshi. fromJson matches each key against
 * options by position, reads values through one of two String adapters, and clears a bit in a mask
 * for each property it sees. When every property was present it calls the fourteen-argument
 * constructor directly; otherwise it calls a reflectively found constructor that takes the mask,
 * cached in constructorRef across calls. toJson writes the same fourteen keys in the same order,
 * and the underscored and plain address keys stay separate properties in both directions.
 */
package com.example.data.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Moshi adapter for [UserAddressDto].
 */
internal class UserAddressDtoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<UserAddressDto>() {

    /**
     * selectName returns the index of the matched name in this list, so the order here must match
     * the when branches in fromJson and the mask bits (index n uses bit 1 shl n). Reordering or
     * inserting a key shifts every later branch and bit.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "first_name",
        "last_name",
        "phone",
        "email",
        "company",
        "postcode",
        "address_1",
        "address1",
        "address_2",
        "address2",
        "address",
        "city",
        "state",
        "country"
    )

    /**
     * Used only for first_name and last_name, which fromJson rejects when the JSON value is null.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "firstName"
    )

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "phone"
    )

    /**
     * Cache for the mask-taking constructor. Concurrent first calls may each look it up; whichever
     * write lands last stays cached.
     */
    @Volatile
    private var constructorRef: Constructor<UserAddressDto>? = null

    /**
     * The capacity 36 is the exact length of "GeneratedJsonAdapter(UserAddressDto)": 21 + 14 + 1.
     */
    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("UserAddressDto").append(')')
    }

    /**
     * Properties absent from the JSON keep their bit set in mask0 and stay null here, so their
     * values come from the constructor defaults instead.
     */
    override fun fromJson(reader: JsonReader): UserAddressDto {
        var firstName: String? = null
        var lastName: String? = null
        var phone: String? = null
        var email: String? = null
        var company: String? = null
        var postcode: String? = null
        var address1Underscore: String? = null
        var address1NoUnderscore: String? = null
        var address2Underscore: String? = null
        var address2NoUnderscore: String? = null
        var rawAddress: String? = null
        var city: String? = null
        var state: String? = null
        var country: String? = null
        // Each cleared bit marks a property read from JSON; set bits fall back to constructor defaults
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // A key not in options is skipped together with its value, so unknown fields
                    // are ignored rather than failing.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null for first_name throws here. An absent first_name does not throw;
                    // it leaves bit 0 set and falls to the defaults path.
                    firstName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("firstName", "first_name", reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    lastName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lastName", "last_name", reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    phone = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    email = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 8.inv()
                }
                4 -> {
                    company = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 16.inv()
                }
                5 -> {
                    postcode = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 32.inv()
                }
                6 -> {
                    address1Underscore = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 64.inv()
                }
                7 -> {
                    address1NoUnderscore = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 128.inv()
                }
                8 -> {
                    address2Underscore = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 256.inv()
                }
                9 -> {
                    address2NoUnderscore = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 512.inv()
                }
                10 -> {
                    rawAddress = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 1024.inv()
                }
                11 -> {
                    city = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 2048.inv()
                }
                12 -> {
                    state = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 4096.inv()
                }
                13 -> {
                    country = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 8192.inv()
                }
            }
        }
        reader.endObject()

        // -16384 is ~16383, meaning all 14 low bits are cleared, so every key was present. Only
        // then are the casts of firstName and lastName non-null, because both were checked when
        // read.
        if (mask0 == -16384) {
            return UserAddressDto(
                firstName as String,
                lastName as String,
                phone,
                email,
                company,
                postcode,
                address1Underscore,
                address1NoUnderscore,
                address2Underscore,
                address2NoUnderscore,
                rawAddress,
                city,
                state,
                country
            )
        }

        // The volatile field is read once into a local so the null check and the call below see
        // the same value.
        var localConstructor = constructorRef
        if (localConstructor == null) {
            // The parameter list is fourteen Strings, an Int for the mask, then the marker type.
            // It must match the DTO's constructor exactly, or getDeclaredConstructor throws
            // NoSuchMethodException.
            localConstructor = UserAddressDto::class.java.getDeclaredConstructor(
                String::class.java, String::class.java, String::class.java, String::class.java,
                String::class.java, String::class.java, String::class.java, String::class.java,
                String::class.java, String::class.java, String::class.java, String::class.java,
                String::class.java, String::class.java, Int::class.javaPrimitiveType!!,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            )
            constructorRef = localConstructor
        }

        // Each set bit in mask0 tells the constructor to use that property's default. For example,
        // JSON with only first_name and last_name gives mask0 = -1 and ~1 and ~2 = -4, so bits 2
        // to 13 stay set and all twelve other properties take defaults.
        return localConstructor.newInstance(
            firstName,
            lastName,
            phone,
            email,
            company,
            postcode,
            address1Underscore,
            address1NoUnderscore,
            address2Underscore,
            address2NoUnderscore,
            rawAddress,
            city,
            state,
            country,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value_: UserAddressDto?) {
        // Null values are rejected here; callers that need to write null must wrap this adapter
        // with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("first_name")
        // Whether the nullable values below are written as JSON null or left out depends on the
        // writer's serializeNulls setting.
        stringAdapter.toJson(writer, value_.firstName)
        writer.name("last_name")
        stringAdapter.toJson(writer, value_.lastName)
        writer.name("phone")
        nullableStringAdapter.toJson(writer, value_.phone)
        writer.name("email")
        nullableStringAdapter.toJson(writer, value_.email)
        writer.name("company")
        nullableStringAdapter.toJson(writer, value_.company)
        writer.name("postcode")
        nullableStringAdapter.toJson(writer, value_.postcode)
        // Both address_1 and address1, and below both address_2 and address2, are always written
        // as separate keys, mirroring how fromJson keeps them apart.
        writer.name("address_1")
        nullableStringAdapter.toJson(writer, value_.address1Underscore)
        writer.name("address1")
        nullableStringAdapter.toJson(writer, value_.address1NoUnderscore)
        writer.name("address_2")
        nullableStringAdapter.toJson(writer, value_.address2Underscore)
        writer.name("address2")
        nullableStringAdapter.toJson(writer, value_.address2NoUnderscore)
        writer.name("address")
        nullableStringAdapter.toJson(writer, value_.rawAddress)
        writer.name("city")
        nullableStringAdapter.toJson(writer, value_.city)
        writer.name("state")
        nullableStringAdapter.toJson(writer, value_.state)
        writer.name("country")
        nullableStringAdapter.toJson(writer, value_.country)
        writer.endObject()
    }
}
