/*
 * Converts JSON to UpdateCartItemRequest and back through Moshi. fromJson requires a quantity key
 * with a non-null integer value and skips any other key. toJson always writes quantity.
 */
package com.example.data.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class UpdateCartItemRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<UpdateCartItemRequest>() {
  /**
   * The capacity is exact: 21 characters for the prefix, 21 for the type name and 1 for the
   * closing parenthesis, giving 43.
   */
  public override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("UpdateCartItemRequest").append(')')
  }

  private val options: JsonReader.Options = JsonReader.Options.of("quantity")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "quantity")

  public override fun fromJson(reader: JsonReader): UpdateCartItemRequest {
    var quantity: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null throws through Util.unexpectedNull, and a repeated key keeps its last value.
        0 -> quantity = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("quantity",
            "quantity", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Because quantity has no default, no mask or defaults constructor is needed, and an absent
    // key throws through Util.missingProperty.
    return UpdateCartItemRequest(
      quantity = quantity ?: throw Util.missingProperty("quantity", "quantity", reader),
    )
  }

  public override fun toJson(writer: JsonWriter, value_: UpdateCartItemRequest?) {
    // A null value is rejected here, so callers must wrap this adapter with nullSafe() to write a
    // null.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("quantity")
    intAdapter.toJson(writer, value_.quantity)
    writer.endObject()
  }
}
