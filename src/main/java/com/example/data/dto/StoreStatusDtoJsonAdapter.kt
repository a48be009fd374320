/*
 * Converts JSON objects to StoreStatusDto instances and back with Moshi, mapping the snake_case
 * keys reopen_date and next_open to reopenDate and nextOpen. fromJson reads keys in any order
 * through a fixed option table and records in a bitmask which of the six properties appeared. It
 * then calls either the primary constructor or Kotlin's synthetic defaults constructor, which it
 * finds by reflection and caches. toJson writes all six keys in a fixed order. Three delegate
 * adapters are built once from the supplied Moshi instance and are shared by both directions.
 */
package com.example.data.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class StoreStatusDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<StoreStatusDto>() {
  /**
   * The capacity is the exact length of the result: 21 characters for the prefix, 14 for the type
   * name and 1 for the closing parenthesis, giving 36.
   */
  public override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("StoreStatusDto").append(')')
  }

  private val options: JsonReader.Options = JsonReader.Options.of("closed", "message", "reason",
      "reopen_date", "next_open", "mode")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "closed")

  /**
   * One non-null String adapter serves message, reason and mode, so a JSON null in any of them is
   * rejected.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "message")

  /**
   * Only reopenDate and nextOpen go through this adapter, so only those two accept a JSON null.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "reopenDate")

  /**
   * The reflective lookup happens on the first call that has a missing key; if two first calls
   * overlap, each may do the lookup and store the same constructor.
   */
  @Volatile
  private var constructorRef: Constructor<StoreStatusDto>? = null

  public override fun fromJson(reader: JsonReader): StoreStatusDto {
    // The value false is a placeholder: if closed is absent, bit 0 of mask0 stays set and the
    // defaults constructor ignores this argument.
    var closed: Boolean? = false
    var message: String? = null
    var reason: String? = null
    var reopenDate: String? = null
    var nextOpen: String? = null
    var mode: String? = null
    // Each cleared bit marks a property that was present in the JSON.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null here throws the exception from Util.unexpectedNull; if the key repeats,
          // the last value wins and the bit stays cleared.
          closed = booleanAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("closed", "closed", reader)
          mask0 = mask0 and 0x1.inv()
        }
        1 -> {
          message = stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("message", "message", reader)
          mask0 = mask0 and 0x2.inv()
        }
        2 -> {
          reason = stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("reason", "reason", reader)
          mask0 = mask0 and 0x4.inv()
        }
        3 -> {
          reopenDate = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x8.inv()
        }
        4 -> {
          nextOpen = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x10.inv()
        }
        5 -> {
          mode = stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("mode", "mode", reader)
          mask0 = mask0 and 0x20.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Only when all six low bits are cleared is mask0 equal to -64. Example: JSON without
    // next_open clears bits 0, 1, 2, 3 and 5, which leaves -48, so the defaults branch is taken.
    if (mask0 == -64) {
      // Every property was present, so the primary constructor can be used directly.
      return StoreStatusDto(
        closed = closed as Boolean,
        message = message as String,
        reason = reason as String,
        reopenDate = reopenDate,
        nextOpen = nextOpen,
        mode = mode as String,
      )
    } else {
      // Missing properties take their defaults through the synthetic defaults constructor.
      val localConstructor: Constructor<StoreStatusDto> = this.constructorRef
          ?: StoreStatusDto::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
              String::class.java, String::class.java, String::class.java, String::class.java,
              String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
              .also { this.constructorRef = it }
      // The trailing null fills the DefaultConstructorMarker slot, and the set bits of mask0 tell
      // the constructor which parameters take their declared defaults.
      return localConstructor.newInstance(
        closed,
        message,
        reason,
        reopenDate,
        nextOpen,
        mode,
        mask0,
        null,
      )
    }
  }

  /**
   * A null value is rejected here, so callers must wrap this adapter with nullSafe() to write a
   * null.
   */
  public override fun toJson(writer: JsonWriter, value_: StoreStatusDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("closed")
    booleanAdapter.toJson(writer, value_.closed)
    writer.name("message")
    stringAdapter.toJson(writer, value_.message)
    writer.name("reason")
    stringAdapter.toJson(writer, value_.reason)
    writer.name("reopen_date")
    // Whether a null reopenDate or nextOpen appears in the output depends on how the writer
    // handles nulls.
    nullableStringAdapter.toJson(writer, value_.reopenDate)
    writer.name("next_open")
    nullableStringAdapter.toJson(writer, value_.nextOpen)
    writer.name("mode")
    stringAdapter.toJson(writer, value_.mode)
    writer.endObject()
  }
}
