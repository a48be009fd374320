/*
 * Reads and writes AttributeOptionDto as a JSON object with the required string keys slug and
 * label, ignoring any other keys on input. Both fields are collected into nullable locals during
 * one pass, and the object is built only after endObject, so a missing key is reported once the
 * whole object has been consumed.
 */
package com.example.data.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AttributeOptionDtoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AttributeOptionDto>() {
    private val options: JsonReader.Options = JsonReader.Options.of("slug",
        "label")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "slug")

    /**
     * Capacity 40 matches the 21 + 18 + 1 characters of the output.
     */
    override fun toString(): String = buildString(40) {
            append("GeneratedJsonAdapter(").append("AttributeOptionDto").append(')')
        }

    override fun fromJson(reader: JsonReader): AttributeOptionDto {
        var slug: String? = null
        var label: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    slug = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("slug",
                        "slug", reader)
                }

                1 -> {
                    label = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("label",
                        "label", reader)
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The name and its value, even a nested object or array, are both skipped so
                    // the loop stays aligned on the next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return AttributeOptionDto(
            slug = slug ?: throw Util.missingProperty("slug", "slug", reader),
            label = label ?: throw Util.missingProperty("label", "label", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: AttributeOptionDto?) {
        // A null value throws, so callers that want null output must wrap this adapter with
        // nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("slug")
        stringAdapter.toJson(writer, value_.slug)
        writer.name("label")
        stringAdapter.toJson(writer, value_.label)
        writer.endObject()
    }
}
