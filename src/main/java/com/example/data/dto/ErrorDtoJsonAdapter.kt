/*
 * Converts between ErrorDto and JSON objects with the keys code, message and data through Moshi.
 * fromJson reads each known key through a delegate adapter and records which keys appeared in a
 * bit mask. When every key was present it builds the object with the plain constructor; otherwise
 * it uses a cached reflective constructor that applies the class's defaults. toJson writes all
 * three keys back in a fixed order.
 */
package com.example.data.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ErrorDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ErrorDto>() {
    /**
     * selectName returns an index into this list: 0 for code, 1 for message and 2 for data.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("code", "message", "data")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "code")

    private val nullableErrorDataDtoAdapter: JsonAdapter<ErrorDataDto?> =
        moshi.adapter(ErrorDataDto::class.java, emptySet(), "data")

    @Volatile
    private var constructorRef: Constructor<ErrorDto>? = null

    override fun toString(): String = buildString(30) {
        append("GeneratedJsonAdapter(").append("ErrorDto").append(')')
    }

    override fun fromJson(reader: JsonReader): ErrorDto {
        var code: String? = null
        var message: String? = null
        var data: ErrorDataDto? = null
        // The mask starts with every bit set, and bits 0, 1 and 2 are cleared as code, message and
        // data are read. A key given as an explicit JSON null therefore still counts as present
        // and overrides the default.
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
                    code = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }

                1 -> {
                    message = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }

                2 -> {
                    data = nullableErrorDataDtoAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }

                else -> Unit
            }
        }
        reader.endObject()
        // 0xFFFFFFF8 means all three low bits were cleared. For example, {"code":"E1"} leaves the
        // mask at -2, so the default-argument constructor runs and message and data take their
        // declared defaults.
        if (mask0 == 0xFFFFFFF8.toInt()) {
            return ErrorDto(code, message, data)
        } else {
            val localConstructor: Constructor<ErrorDto> =
                this.constructorRef ?:
                    ErrorDto::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, ErrorDataDto::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            return localConstructor.newInstance(code, message, data, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: ErrorDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("code")
        nullableStringAdapter.toJson(writer, value_.code)
        writer.name("message")
        nullableStringAdapter.toJson(writer, value_.message)
        writer.name("data")
        nullableErrorDataDtoAdapter.toJson(writer, value_.data)
        writer.endObject()
    }
}
