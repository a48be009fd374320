/*
 * Reads and writes DestinatariosResponseDto as a JSON object with keys destinatarios, count,
 * has_any and warning, passing each value to an adapter obtained from Moshi. fromJson records in a
 * bitmask which keys it has seen. It then calls either the primary constructor or Kotlin's
 * default-arguments constructor, which it finds by reflection and caches in constructorRef. toJson
 * writes all four keys in a fixed order.
 */
package com.example.data.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class DestinatariosResponseDtoJsonAdapter(moshi: Moshi) :
    JsonAdapter<DestinatariosResponseDto>() {
    /**
     * selectName returns these indexes, so the branches 0 to 3 in fromJson must follow this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("destinatarios", "count",
        "has_any", "warning")

    private val listOfDestinatarioDtoAdapter:
            JsonAdapter<List<DestinatarioDto>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, DestinatarioDto::class.java),
            emptySet(), "destinatarios")

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "count")

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "hasAny")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "warning")

    @Volatile
    private var constructorRef: Constructor<DestinatariosResponseDto>? = null

    /**
     * 46 is the exact length: 21 for the prefix, 24 for the class name and 1 for the closing
     * parenthesis.
     */
    override fun toString(): String = buildString(46) {
            append("GeneratedJsonAdapter(").append("DestinatariosResponseDto")
                .append(')') }

    override fun fromJson(reader: JsonReader): DestinatariosResponseDto {
        var destinatarios: List<DestinatarioDto>? = null
        // count and hasAny start at 0 and false rather than null because the reflective
        // constructor takes primitive parameters and newInstance rejects null for them; a set mask
        // bit makes the constructor ignore these placeholder values.
        var count: Int? = 0
        var hasAny: Boolean? = false
        var warning: String? = null
        // Every bit starts set, and each key read clears its own bit, from bit 0 for destinatarios
        // to bit 3 for warning; a repeated key only overwrites its value.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null for a non-null property throws the exception from
                    // Util.unexpectedNull, which names both the property and the JSON key.
                    destinatarios = listOfDestinatarioDtoAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("destinatarios", "destinatarios", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    count = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("count",
                        "count", reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    hasAny = booleanAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("hasAny", "has_any", reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    warning = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffff0 means all four low bits were cleared. Example: {"count":3} leaves 0xfffffffd,
        // so the else branch passes that mask, whose set bits ask for defaults for destinatarios,
        // hasAny and warning, while count is 3.
        return if (mask0 == 0xfffffff0.toInt()) {
            DestinatariosResponseDto(
                destinatarios = destinatarios!!,
                count = count!!,
                hasAny = hasAny!!,
                warning = warning
            )
        } else {
            val localConstructor: Constructor<DestinatariosResponseDto> =
                this.constructorRef ?:
                DestinatariosResponseDto::class.java.getDeclaredConstructor(List::class.java,
                    Int::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
                    String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .also {
                        this.constructorRef = it
                    }
        // The trailing null fills the DefaultConstructorMarker parameter that the constructor
        // signature requires.
        localConstructor.newInstance(
            destinatarios,
            count,
            hasAny,
            warning,
            mask0,
            null
        )
    }
    }

    override fun toJson(writer: JsonWriter, value_: DestinatariosResponseDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("destinatarios")
        listOfDestinatarioDtoAdapter.toJson(writer, value_.destinatarios)
        writer.name("count")
        intAdapter.toJson(writer, value_.count)
        writer.name("has_any")
        booleanAdapter.toJson(writer, value_.hasAny)
        writer.name("warning")
        nullableStringAdapter.toJson(writer, value_.warning)
        writer.endObject()
    }
}
