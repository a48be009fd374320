/*
 * Converts ZelleConfirmationDto to and from a JSON object with the keys number, date, verified and
 * source, using one delegate adapter per field type. While reading, fromJson clears one mask bit
 * for each key it finds. If all four keys were read, it calls the constructor directly. Otherwise
 * it calls the Kotlin defaults constructor with the mask, and that constructor fills each
 * parameter whose bit is still set.
 */
package com.example.data.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ZelleConfirmationDtoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ZelleConfirmationDto>() {
  /**
   * The index order here must match the when branches in fromJson, because selectName returns the
   * position of the matched name, or -1 for an unknown key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(
      "number",
      "date",
      "verified",
      "source"
  )

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "number")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "verified")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "source")

  /**
   * This is filled on the first decode that lacks a key, and the volatile write lets other threads
   * reuse it; two racing lookups only find the same constructor.
   */
  @Volatile
  private var constructorRef: Constructor<ZelleConfirmationDto>? = null

  /**
   * Capacity 42 is the exact length of GeneratedJsonAdapter(ZelleConfirmationDto).
   */
  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("ZelleConfirmationDto").append(')') }

  override fun fromJson(reader: JsonReader): ZelleConfirmationDto {
    var number: String? = null
    var date: String? = null
    var verified: Boolean? = false
    var source: String? = null
    // One bit per parameter; a cleared bit means the value was read from JSON
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          number = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("number", "number",
              reader)
          mask0 = mask0 and (1.inv())
        }
        1 -> {
          date = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("date", "date", reader)
          mask0 = mask0 and 0x2.inv()
        }
        2 -> {
          verified = booleanAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("verified", "verified", reader)
          mask0 = mask0 and 0x4.inv()
        }
        3 -> {
          // Unlike the other keys, an explicit JSON null is accepted here and still clears the
          // bit, so it overrides any default value.
          source = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x8.inv()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // This holds only when all four low bits are cleared, so the !! calls below cannot fail. For
    // example, reading just number and date leaves the mask at 0xfffffffc, so the reflective path
    // runs with bits 2 and 3 still set, marking verified and source for defaults.
    if (mask0 == 0xfffffff0.toInt()) {
      return ZelleConfirmationDto(
        number = number!!,
        date = date!!,
        verified = verified!!,
        source = source,
      )
    }
    val localConstructor: Constructor<ZelleConfirmationDto> = this.constructorRef ?: ZelleConfirmationDto::class.java.getDeclaredConstructor(
        String::class.java, String::class.java, Boolean::class.javaPrimitiveType, String::class.java,
        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef =
        it }
    // The trailing null fills the marker parameter, which only sets the defaults constructor's
    // signature apart from the primary one.
    return localConstructor.newInstance(number, date, verified, source, mask0, null)
  }

  override fun toJson(writer: JsonWriter, value_: ZelleConfirmationDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("number")
    stringAdapter.toJson(writer, value_.number)
    writer.name("date")
    stringAdapter.toJson(writer, value_.date)
    writer.name("verified")
    booleanAdapter.toJson(writer, value_.verified)
    writer.name("source")
    nullableStringAdapter.toJson(writer, value_.source)
    writer.endObject()
  }
}
