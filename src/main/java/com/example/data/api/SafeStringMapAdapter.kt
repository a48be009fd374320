package com.example.data.api

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson

/**
 * Reads a JSON object as a String map whatever its values' types: numbers and booleans become
 * their text, null and nested values are dropped. An array (PHP encodes an empty map as []) or
 * any other token gives an empty map.
 */
class SafeStringMapAdapter {
    @FromJson
    fun fromJson(reader: JsonReader): Map<String, String> {
        if (reader.peek() != JsonReader.Token.BEGIN_OBJECT) {
            reader.skipValue()
            return emptyMap()
        }
        val result = linkedMapOf<String, String>()
        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName()
            when (reader.peek()) {
                JsonReader.Token.STRING, JsonReader.Token.NUMBER -> result[name] = reader.nextString()
                JsonReader.Token.BOOLEAN -> result[name] = reader.nextBoolean().toString()
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        return result
    }

    @ToJson
    fun toJson(writer: JsonWriter, value: Map<String, String>?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        value.forEach { (k, v) -> writer.name(k).value(v) }
        writer.endObject()
    }
}
