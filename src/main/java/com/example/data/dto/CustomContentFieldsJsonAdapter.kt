/*
 * Turns a JSON object with keys field_1 to field_5 into a CustomContentFields and back. fromJson
 * reads every known key through one shared String adapter and marks each key as seen by clearing a
 * bit in an Int mask. It then calls the constructor directly when all five keys arrived. Otherwise
 * it uses the reflective default-arguments constructor, which is looked up once and cached in
 * constructorRef. toJson writes the five values in a fixed order.
 */
package com.example.data.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CustomContentFieldsJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<CustomContentFields>() {
    /**
     * The index of each name here is the value selectName returns, so this list must stay in step
     * with the when branches in fromJson: field_1 is 0 and field_5 is 4.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("field_1", "field_2", "field_3",
            "field_4", "field_5")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "field1")

    @Volatile
    private var constructorRef: Constructor<CustomContentFields>? = null

    /**
     * 41 is the exact length of the resulting text, so the builder never has to grow.
     */
    override fun toString(): kotlin.String = buildString(41) {
            append("GeneratedJsonAdapter(").append("CustomContentFields").append(')') }

    override fun fromJson(reader: JsonReader): CustomContentFields {
        var field1: kotlin.String? = null
        var field2: kotlin.String? = null
        var field3: kotlin.String? = null
        var field4: kotlin.String? = null
        var field5: kotlin.String? = null
        // The mask starts with all bits set, and bit n is cleared when the key with option index n
        // is read, so a set bit among the low five marks a parameter left to its default.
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
                    // An explicit JSON null throws here rather than falling back to the default,
                    // and a repeated key simply overwrites the earlier value.
                    field1 = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("field1",
                            "field_1", reader)

                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    field2 = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("field2",
                            "field_2", reader)

                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    field3 = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("field3",
                            "field_3", reader)

                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    field4 = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("field4",
                            "field_4", reader)

                    mask0 = mask0 and 8.inv()
                }
                4 -> {
                    field5 = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("field5",
                            "field_5", reader)

                    mask0 = mask0 and 16.inv()
                }
                else -> {
                }
            }
        }
        reader.endObject()
        // With all five bits cleared the mask is -32; if only field_1 and field_3 arrive it is -6
        // and the else branch runs.
        @Suppress("UNCHECKED_CAST")
        return if (mask0 == -32) {
            CustomContentFields(
                field1 = field1!!,
                field2 = field2!!,
                field3 = field3!!,
                field4 = field4!!,
                field5 = field5!!,
            )
        } else {
            // The extra Int and marker parameters belong to the constructor Kotlin provides for
            // default arguments; it applies the defaults wherever the mask bit is still set and
            // ignores the null passed for those fields.
            val localConstructor: Constructor<CustomContentFields> = this.constructorRef
                    ?: CustomContentFields::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it }
            localConstructor.newInstance(
                field1,
                field2,
                field3,
                field4,
                field5,
                mask0,
                null,
            )
        }
    }

    /**
     * Null input is rejected, so callers that need to write null must wrap this adapter with
     * nullSafe(); all five keys are written whatever order they were read in.
     */
    override fun toJson(writer: JsonWriter, value_: CustomContentFields?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("field_1")
        stringAdapter.toJson(writer, value_.field1)
        writer.name("field_2")
        stringAdapter.toJson(writer, value_.field2)
        writer.name("field_3")
        stringAdapter.toJson(writer, value_.field3)
        writer.name("field_4")
        stringAdapter.toJson(writer, value_.field4)
        writer.name("field_5")
        stringAdapter.toJson(writer, value_.field5)
        writer.endObject()
    }
}
