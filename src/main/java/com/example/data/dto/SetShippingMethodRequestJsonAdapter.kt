/*
 * Reads and writes SetShippingMethodRequest as a JSON object with a single method_id key. fromJson
 * walks the object, keeps the method_id string, skips all other keys, and throws if method_id is
 * null or absent. toJson rejects a null request and writes the one key.
 */
package com.example.data.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SetShippingMethodRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<SetShippingMethodRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("method_id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "methodId")

  override fun toString(): String = buildString(46) {
      append("GeneratedJsonAdapter(").append("SetShippingMethodRequest").append(')') }

  override fun fromJson(reader: JsonReader): SetShippingMethodRequest {
    var methodId: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Index 0 is method_id, the only entry in options; a repeated key keeps its last value.
      when (reader.selectName(options)) {
        0 -> methodId = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("methodId", "method_id", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // This point is reached only after endObject, so a body such as {"other":1} fails here with a
    // missing-property error.
    return SetShippingMethodRequest(
        methodId = methodId ?: throw Util.missingProperty("methodId", "method_id", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: SetShippingMethodRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("method_id")
    stringAdapter.toJson(writer, value_.methodId)
    writer.endObject()
  }
}
