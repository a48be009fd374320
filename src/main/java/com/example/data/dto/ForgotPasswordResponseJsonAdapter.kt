package com.example.data.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Converts between ForgotPasswordResponse and JSON with the keys success and message. fromJson
 * rejects explicit nulls for either key and tracks in a bit mask which keys appeared. It uses the
 * plain constructor when both did; otherwise it calls the cached default-argument constructor, so
 * the declared defaults of true and an empty string fill the gaps. toJson always writes both keys.
 */
class ForgotPasswordResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ForgotPasswordResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("success", "message")

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "success")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "message")

    @Volatile
    private var constructorRef: Constructor<ForgotPasswordResponse>? = null

    override fun toString(): String = buildString(44) {
        append("GeneratedJsonAdapter(").append("ForgotPasswordResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): ForgotPasswordResponse {
        var success: Boolean? = false
        var message: String? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // Unlike the fields of ErrorDto, a JSON null here throws unexpectedNull
                    // instead of being stored.
                    success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
                        "success", reader)
                    mask0 = mask0 and 1.inv()
                }

                1 -> {
                    message = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message",
                        "message", reader)
                    mask0 = mask0 and 2.inv()
                }

                else -> Unit
            }
        }
        reader.endObject()
        // 0xFFFFFFFC means bits 0 and 1 are both cleared, which happens only after non-null values
        // were assigned, so the !! below cannot fail.
        if (mask0 == 0xFFFFFFFC.toInt()) {
            return ForgotPasswordResponse(
                success = success!!,
                message = message!!,
            )
        } else {
            val localConstructor: Constructor<ForgotPasswordResponse> =
                this.constructorRef ?:
                    ForgotPasswordResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
                    String::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // For example, {"success":false} leaves the mask at -3, and the still-set bit 1 makes
            // the constructor use the default empty message.
            return localConstructor.newInstance(success, message, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: ForgotPasswordResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("success")
        booleanAdapter.toJson(writer, value_.success)
        writer.name("message")
        stringAdapter.toJson(writer, value_.message)
        writer.endObject()
    }
}
