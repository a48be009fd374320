/*
 * Reads and writes DimensionsDto as a JSON object with the optional string keys length, width and
 * height, all through one nullable string adapter. fromJson clears one bit for each key it sees.
 * If all three keys were seen it uses the primary constructor; otherwise it uses the
 * default-arguments constructor, found by reflection and cached in constructorRef.
 */
package com.example.data.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class DimensionsDtoJsonAdapter(moshi: Moshi) : JsonAdapter<DimensionsDto>() {
    private val options: JsonReader.Options = JsonReader.Options.of("length", "width", "height")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "length")

    @Volatile
    private var constructorRef: Constructor<DimensionsDto>? = null

    /**
     * 35 is the exact length: 21 for the prefix, 13 for the class name and 1 for the closing
     * parenthesis.
     */
    override fun toString(): String = buildString(35) {
            append("GeneratedJsonAdapter(").append("DimensionsDto").append(')') }

    override fun fromJson(reader: JsonReader): DimensionsDto {
        var length: String? = null
        var width: String? = null
        var height: String? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null is accepted and stored, and it still clears the bit, so that key
                    // counts as present.
                    length = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    width = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    height = nullableStringAdapter.fromJson(reader)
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
        // 0xfffffff8 means bits 0 to 2 were cleared. Example: {"length":"10","width":null} leaves
        // 0xfffffffc, so the else branch runs with bit 2 set and height takes its default of null.
        return if (mask0 == 0xfffffff8.toInt()) {
            DimensionsDto(
                length = length,
                width = width,
                height = height
            )
        } else {
            val localConstructor: Constructor<DimensionsDto> =
                this.constructorRef ?:
                DimensionsDto::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, String::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .also {
                        this.constructorRef = it
                    }
        // mask0 tells the constructor which parameters to default, and the final null fills the
        // DefaultConstructorMarker slot.
        localConstructor.newInstance(
            length,
            width,
            height,
            mask0,
            null
        )
    }
    }

    override fun toJson(writer: JsonWriter, value_: DimensionsDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("length")
        // Every key is written even when its value is null; whether null values appear in the
        // output depends on the writer's serializeNulls setting.
        nullableStringAdapter.toJson(writer, value_.length)
        writer.name("width")
        nullableStringAdapter.toJson(writer, value_.width)
        writer.name("height")
        nullableStringAdapter.toJson(writer, value_.height)
        writer.endObject()
    }
}
