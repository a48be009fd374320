/*
 * Reads and writes ErrorDataDto as a JSON object with an optional status number. fromJson uses the
 * primary constructor when the status key appears; otherwise it uses the default-arguments
 * constructor, found by reflection and cached. toJson always writes the status key.
 */
package com.example.data.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ErrorDataDtoJsonAdapter(moshi: Moshi) : JsonAdapter<ErrorDataDto>() {
    private val options: JsonReader.Options = JsonReader.Options.of("status")

    /**
     * The boxed Integer type is used because status is nullable, so a JSON null reads as null
     * instead of failing; the reflective lookup uses the same boxed type so that it matches the
     * constructor.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
        "status")

    @Volatile
    private var constructorRef: Constructor<ErrorDataDto>? = null

    /**
     * 34 is the exact length: 21 for the prefix, 12 for the class name and 1 for the closing
     * parenthesis.
     */
    override fun toString(): String = buildString(34) {
            append("GeneratedJsonAdapter(").append("ErrorDataDto").append(')') }

    override fun fromJson(reader: JsonReader): ErrorDataDto {
        var status: Int? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    status = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Only a present status key clears bit 0. For {} mask0 stays -1, so the reflective path
        // runs and gives the same null status through the default.
        return if (mask0 == 0xfffffffe.toInt()) {
            ErrorDataDto(
                status = status
            )
        } else {
            val localConstructor: Constructor<ErrorDataDto> =
                this.constructorRef ?:
                ErrorDataDto::class.java.getDeclaredConstructor(Int::class.javaObjectType, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .also {
                        this.constructorRef = it
                    }
        // The final null fills the DefaultConstructorMarker parameter.
        localConstructor.newInstance(
            status,
            mask0,
            null
        )
    }
    }

    override fun toJson(writer: JsonWriter, value_: ErrorDataDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("status")
        nullableIntAdapter.toJson(writer, value_.status)
        writer.endObject()
    }
}
