/*
 * Reads and writes ChangePasswordRequest as a JSON object with keys current_password and
 * new_password, sharing one String adapter for both. Both fields are required: fromJson throws
 * when either is absent or null, and toJson writes both in that order.
 */
package com.example.data.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class ChangePasswordRequestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ChangePasswordRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("current_password",
      "new_password")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "currentPassword")

  public override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("ChangePasswordRequest").append(')') }

  public override fun fromJson(reader: JsonReader): ChangePasswordRequest {
    var currentPassword: String? = null
    var newPassword: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Indexes 0 and 1 follow the order of names in options; unknown keys are skipped, so extra
      // fields in the input are ignored.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> currentPassword = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("currentPassword", "current_password", reader)
        1 -> newPassword = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("newPassword", "new_password", reader)
      }
    }
    reader.endObject()
    // With no defaults there is no mask or reflective constructor; a missing key throws
    // missingProperty naming both the Kotlin and the JSON name.
    return ChangePasswordRequest(
      currentPassword = currentPassword ?: throw Util.missingProperty("currentPassword",
          "current_password", reader),
      newPassword = newPassword ?: throw Util.missingProperty("newPassword", "new_password",
          reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: ChangePasswordRequest?) {
    // Null cannot be written directly; callers with nullable values wrap this adapter with
    // nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("current_password")
    stringAdapter.toJson(writer, value_.currentPassword)
    writer.name("new_password")
    stringAdapter.toJson(writer, value_.newPassword)
    writer.endObject()
  }
}
