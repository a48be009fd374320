/*
 * Reads and writes LoginRequest as a JSON object with username, password and device_name keys.
 * fromJson throws on a JSON null for any of the three and on a missing username or password. Its
 * mask tracks only device_name, the one parameter with a default. When device_name is present it
 * calls the constructor directly; otherwise it goes through a cached reflective constructor so the
 * default applies.
 */
package com.example.data.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class LoginRequestJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<LoginRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of("username", "password",
            "device_name")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "username")

    @Volatile
    private var constructorRef: Constructor<LoginRequest>? = null

    override fun toString(): String = "GeneratedJsonAdapter(LoginRequest)"

    override fun fromJson(reader: JsonReader): LoginRequest {
        var username: String? = null
        var password: String? = null
        var deviceName: String? = null
        // Only bit 2 is ever cleared, for device_name; username and password have no defaults and
        // so have no bits.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null throws at once, naming both the property and the key, and a
                    // repeated key keeps its last value.
                    username = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("username", "username", reader)
                }
                1 -> {
                    password = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("password", "password", reader)
                }
                2 -> {
                    deviceName = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("deviceName", "device_name", reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                else -> {
                }
            }
        }
        reader.endObject()
        // Equal only when device_name was read, so deviceName is non-null and the !! cannot fail.
        // Example: {"username":"a","password":"b"} leaves mask0 at -1 and takes the reflective
        // path below.
        if (mask0 == 0xfffffffb.toInt()) {
            return LoginRequest(
                username = username ?: throw Util.missingProperty("username", "username", reader),
                password = password ?: throw Util.missingProperty("password", "password", reader),
                deviceName = deviceName!!
            )
        }
        val localConstructor: Constructor<LoginRequest> = this.constructorRef ?:
                LoginRequest::class.java.getDeclaredConstructor(String::class.java,
                String::class.java, String::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it
                }
        // deviceName is null here, but bit 2 is still set, so the constructor substitutes the
        // default for the null. Missing credentials throw before this call.
        return localConstructor.newInstance(
            username ?: throw Util.missingProperty("username", "username", reader),
            password ?: throw Util.missingProperty("password", "password", reader),
            deviceName,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value_: LoginRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Every property is non-null, so all three names and values are always written.
        writer.name("username")
        stringAdapter.toJson(writer, value_.username)
        writer.name("password")
        stringAdapter.toJson(writer, value_.password)
        writer.name("device_name")
        stringAdapter.toJson(writer, value_.deviceName)
        writer.endObject()
    }
}
