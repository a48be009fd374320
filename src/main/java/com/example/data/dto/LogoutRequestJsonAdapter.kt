/*
 * Maps LogoutRequest to and from a JSON object with one optional uuid key, skipping every other
 * key. fromJson clears bit 0 of a mask when uuid appears. If uuid is absent, the mask stays
 * untouched and goes to a cached reflective constructor, so uuid takes its declared default.
 */
package com.example.data.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class LogoutRequestJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<LogoutRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of("uuid")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "uuid")

    @Volatile
    private var constructorRef: Constructor<LogoutRequest>? = null

    override fun toString(): String = "GeneratedJsonAdapter(LogoutRequest)"

    override fun fromJson(reader: JsonReader): LogoutRequest {
        var uuid: String? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    uuid = nullableStringAdapter.fromJson(reader)
                    // An explicit JSON null still clears the bit, so null is passed as a supplied
                    // value rather than through the default.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                else -> {
                }
            }
        }
        reader.endObject()
        // True only if uuid was read at least once; an empty object falls through to the
        // reflective constructor with mask0 still -1.
        if (mask0 == 0xfffffffe.toInt()) {
            return LogoutRequest(
                uuid = uuid
            )
        }
        val localConstructor: Constructor<LogoutRequest> = this.constructorRef ?:
                LogoutRequest::class.java.getDeclaredConstructor(String::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it
                }
        return localConstructor.newInstance(
            uuid,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value_: LogoutRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("uuid")
        // uuid is always handed to the writer, even when null; whether the name then appears
        // depends on the writer's serializeNulls setting.
        nullableStringAdapter.toJson(writer, value_.uuid)
        writer.endObject()
    }
}
