/*
 * Moshi adapter that reads booleans leniently from booleans, strings, numbers or null, and writes
 * them back as plain JSON booleans or null.
 */
package com.example.data.api

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson

class SafeBooleanAdapter {
    @FromJson
    fun fromJson(reader: JsonReader): Boolean {
        return when (reader.peek()) {
            JsonReader.Token.BOOLEAN -> reader.nextBoolean()
            JsonReader.Token.STRING -> {
                val s = reader.nextString().trim()
                // After trimming, only true in any case or exactly 1 counts; " TRUE " gives true,
                // "yes" gives false.
                s.equals("true", ignoreCase = true) || s == "1"
            }
            JsonReader.Token.NUMBER -> {
                val d = reader.nextDouble()
                d != 0.0
            }
            JsonReader.Token.NULL -> {
                reader.nextNull<Any>()
                false
            }
            else -> {
                reader.skipValue()
                false
            }
        }
    }

    @ToJson
    fun toJson(writer: JsonWriter, value: Boolean?) {
        if (value == null) writer.nullValue() else writer.value(value)
    }
}
