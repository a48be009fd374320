/*
 * Converts DestinatarioDeleteResponseDto to and from a JSON object with the keys "success" and
 * "message". Each value goes through an adapter supplied by Moshi. A bitmask records which keys
 * were read, and it decides which constructor builds the result.
 */
package com.example.data.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class DestinatarioDeleteResponseDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<DestinatarioDeleteResponseDto>() {
  /**
   * selectName returns 0 for "success" and 1 for "message", which matches the branches of the when
   * below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("success", "message")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "success")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "message")

  @Volatile
  private var constructorRef: Constructor<DestinatarioDeleteResponseDto>? = null

  override fun toString(): String = buildString(51) {
      append("GeneratedJsonAdapter(").append("DestinatarioDeleteResponseDto").append(')')
    }

  public override fun fromJson(reader: JsonReader): DestinatarioDeleteResponseDto {
    var success: Boolean? = false
    var message: String? = null
    // A set bit marks a parameter that has not been read: bit 0 is success and bit 1 is message. A
    // repeated key overwrites the earlier value.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
              "success", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          message = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message",
              "message", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // This branch runs only when both keys were read: -1 with bits 0 and 1 cleared is 0xfffffffc.
    if (mask0 == 0xfffffffc.toInt()) {
      return DestinatarioDeleteResponseDto(
        success = success!!,
        message = message!!,
      )
    }
    // Otherwise the constructor that takes the mask and a marker applies defaults for the bits
    // still set. For example, if only "success" arrives the mask is 0xfffffffe, so message takes
    // its default. The constructor lookup is stored in constructorRef and reused.
    val localConstructor = constructorRef ?: DestinatarioDeleteResponseDto::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
        String::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
    return localConstructor.newInstance(
      success,
      message,
      mask0,
      null,
    )
  }

  public override fun toJson(writer: JsonWriter, value: DestinatarioDeleteResponseDto?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Both keys are written every time, in a fixed order.
    writer.beginObject()
    writer.name("success")
    booleanAdapter.toJson(writer, value.success)
    writer.name("message")
    stringAdapter.toJson(writer, value.message)
    writer.endObject()
  }
}
