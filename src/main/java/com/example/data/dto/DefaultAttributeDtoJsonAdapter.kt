/*
 * Reads and writes a DefaultAttributeDto with two required string keys, name and value. Unlike the
 * other adapters here it keeps no bit mask or cached constructor, because neither property has a
 * default, so the constructor is called directly once the object has been read.
 */
package com.example.data.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class DefaultAttributeDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<DefaultAttributeDto>() {
    private val options: JsonReader.Options = JsonReader.Options.of("name", "value")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "name")

    override fun toString(): kotlin.String = buildString(41) {
            append("GeneratedJsonAdapter(").append("DefaultAttributeDto").append(')') }

    override fun fromJson(reader: JsonReader): DefaultAttributeDto {
        var name: kotlin.String? = null
        var value_: kotlin.String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit null throws at once while the key is being read, and unknown
                    // keys are skipped.
                    name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name",
                            "name", reader)
                }
                1 -> {
                    value_ = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("value__",
                            "value", reader)
                }
                else -> {
                }
            }
        }
        reader.endObject()
        // An absent key is reported only now, after endObject, through missingProperty, and either
        // missing key aborts the whole read.
        return DefaultAttributeDto(
            name = name ?: throw Util.missingProperty("name", "name", reader),
            value = value_ ?: throw Util.missingProperty("value__", "value", reader)
        )
    }

    /**
     * Always writes both keys, name first, and rejects a null value.
     */
    override fun toJson(writer: JsonWriter, value_: DefaultAttributeDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("value")
        stringAdapter.toJson(writer, value_.value)
        writer.endObject()
    }
}
