/*
 * Converts AuthResponseDto to and from JSON with three optional keys: user, app_password and
 * auth_header. fromJson records in a bit mask which keys were present. When all three were seen it
 * calls the constructor normally, and otherwise it calls the Kotlin default-argument constructor
 * through reflection so absent parameters take their declared defaults. That reflected constructor
 * is looked up once and cached in constructorRef for later calls.
 */
package com.example.data.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AuthResponseDtoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AuthResponseDto>() {
    private val options: JsonReader.Options = JsonReader.Options.of("user",
        "app_password", "auth_header")

    private val nullableUserDtoAdapter: JsonAdapter<UserDto?> =
        moshi.adapter(UserDto::class.java, emptySet(), "user")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "appPassword")

    /**
     * Written by whichever thread parses first; concurrent first calls may each look the
     * constructor up, and whichever result is stored is reused afterwards.
     */
    @Volatile
    private var constructorRef: Constructor<AuthResponseDto>? = null

    override fun toString(): String = buildString(37) {
            append("GeneratedJsonAdapter(").append("AuthResponseDto").append(')')
        }

    override fun fromJson(reader: JsonReader): AuthResponseDto {
        var user: UserDto? = null
        var appPassword: String? = null
        var authHeader: String? = null
        // Starts with every bit set; bit 0 is user, bit 1 app_password, bit 2 auth_header, and a
        // bit still set means that parameter should take its default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // user
                    user = nullableUserDtoAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }

                1 -> {
                    // app_password
                    appPassword = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }

                2 -> {
                    // auth_header
                    authHeader = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If all three keys appear, clearing bits 0 to 2 from -1 leaves 0xfffffff8 and the plain
        // constructor is used; with only user present mask0 is 0xfffffffe and the reflective path
        // runs.
        if (mask0 == 0xfffffff8.toInt()) {
            // All parameters with defaults are set, we can call the constructor directly.
            return AuthResponseDto(
                user = user,
                appPassword = appPassword,
                authHeader = authHeader
            )
        }
        // We have to use the default constructor, allocate it now.
        val localConstructor: Constructor<AuthResponseDto> = this.constructorRef ?:
        AuthResponseDto::class.java.getDeclaredConstructor(UserDto::class.java, String::class.java,
                String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
        // The trailing null fills the marker parameter that distinguishes this constructor from
        // the ordinary one.
        return localConstructor.newInstance(
            user,
            appPassword,
            authHeader,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value_: AuthResponseDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("user")
        nullableUserDtoAdapter.toJson(writer, value_.user)
        writer.name("app_password")
        nullableStringAdapter.toJson(writer, value_.appPassword)
        writer.name("auth_header")
        nullableStringAdapter.toJson(writer, value_.authHeader)
        writer.endObject()
    }
}
