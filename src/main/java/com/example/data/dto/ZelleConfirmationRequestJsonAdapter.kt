/*
 * Reads and writes ZelleConfirmationRequest as a JSON object with the single key
 * confirmation_number. The field has no default, so no mask or reflective constructor is needed.
 * fromJson rejects an explicit null with unexpectedNull and an absent key with missingProperty.
 */
package com.example.data.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ZelleConfirmationRequestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ZelleConfirmationRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of(
      "confirmation_number"
  )

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "confirmationNumber")

  /**
   * Capacity 46 is the exact length of GeneratedJsonAdapter(ZelleConfirmationRequest).
   */
  override fun toString(): String = buildString(46) {
      append("GeneratedJsonAdapter(").append("ZelleConfirmationRequest").append(')') }

  override fun fromJson(reader: JsonReader): ZelleConfirmationRequest {
    var confirmationNumber: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          confirmationNumber = stringAdapter.fromJson(reader) ?: throw
              // The error names both the Kotlin property and the JSON key, since the two differ
              // here.
              Util.unexpectedNull("confirmationNumber", "confirmation_number", reader)
        }
        -1 -> {
          // Unknown keys are consumed whole, so the loop stays aligned on the next name.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ZelleConfirmationRequest(
        confirmationNumber = confirmationNumber ?: throw
            Util.missingProperty("confirmationNumber", "confirmation_number", reader),
    )
  }

  override fun toJson(writer: JsonWriter, value_: ZelleConfirmationRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("confirmation_number")
    stringAdapter.toJson(writer, value_.confirmationNumber)
    writer.endObject()
  }
}
