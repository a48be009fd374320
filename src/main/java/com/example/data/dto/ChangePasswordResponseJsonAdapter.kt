/*
 * Reads and writes ChangePasswordResponse as a JSON object with keys success, message and
 * reauth_required. fromJson clears one mask bit for each key it reads. If all three appeared it
 * calls the plain constructor; otherwise the cached Kotlin default-argument constructor fills
 * absent fields with the defaults true, empty string and false. toJson always writes all three
 * keys.
 */
package com.example.data.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class ChangePasswordResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ChangePasswordResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("success", "message",
      "reauth_required")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "success")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "message")

  public override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("ChangePasswordResponse").append(')') }

  @Volatile
  private var constructorRef: Constructor<ChangePasswordResponse>? = null

  public override fun fromJson(reader: JsonReader): ChangePasswordResponse {
    // These starting values are placeholders; when a key is absent its mask bit stays set and the
    // constructor ignores the value passed for it.
    var success: Boolean? = false
    var message: String? = null
    var reauthRequired: Boolean? = false
    // Bits 0, 1 and 2 stand for success, message and reauthRequired; all start set.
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
          success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success", "success", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          message = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message", "message", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          // An explicit JSON null throws instead of taking the default false.
          reauthRequired = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("reauthRequired", "reauth_required", reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
      }
    }
    reader.endObject()
    // All three keys read gives 0xfffffff8; if reauth_required is missing the mask is 0xfffffffc,
    // bit 2 stays set, and reauthRequired becomes false.
    if (mask0 == 0xfffffff8.toInt()) {
      return ChangePasswordResponse(
        success = success!!,
        message = message!!,
        reauthRequired = reauthRequired!!
      )
    }

    val localConstructor: Constructor<ChangePasswordResponse> = this.constructorRef ?:
        ChangePasswordResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
        String::class.java, Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // The trailing null fills the DefaultConstructorMarker parameter.
    return localConstructor.newInstance(
      success,
      message,
      reauthRequired,
      mask0,
      null
    )
  }

  public override fun toJson(writer: JsonWriter, value_: ChangePasswordResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    booleanAdapter.toJson(writer, value_.success)
    writer.name("message")
    stringAdapter.toJson(writer, value_.message)
    writer.name("reauth_required")
    booleanAdapter.toJson(writer, value_.reauthRequired)
    writer.endObject()
  }
}
