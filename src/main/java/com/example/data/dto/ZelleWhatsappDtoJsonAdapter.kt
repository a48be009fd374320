/*
 * Converts ZelleWhatsappDto to and from JSON objects with the keys requested, count and date,
 * using one Moshi adapter per field type taken when the adapter is built. Reading goes through the
 * object key by key and records in a bit mask which fields arrived. It then builds the object with
 * the ordinary constructor, or, when some keys are missing, with a constructor found by reflection
 * that applies the Kotlin defaults. Writing emits all three keys in a fixed order.
 */
package com.example.data.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@OptIn(ExperimentalStdlibApi::class)
class ZelleWhatsappDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ZelleWhatsappDto>() {
  /**
   * The index that selectName returns follows this order, so it must stay in step with the when
   * branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("requested", "count", "date")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.java,
      emptySet(), "requested")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(),
      "count")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
      emptySet(), "date")

  @Volatile
  private var constructorRef: Constructor<ZelleWhatsappDto>? = null

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("ZelleWhatsappDto").append(')')
  }

  override fun fromJson(reader: JsonReader): ZelleWhatsappDto {
    var requested: Boolean? = false
    var count: Int? = 0
    var date: String? = null
    // Starts with all bits set. Bits 0, 1 and 2 are cleared when requested, count and date arrive,
    // so a bit still set means that parameter takes its default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          requested = booleanAdapter.fromJson(reader)
          if (requested == null) {
            // An explicit JSON null is rejected for a non-null field, while a missing key falls
            // back to the default.
            throw Util.unexpectedNull("requested", "requested", reader)
          }
          mask0 = mask0 and 0xFFFFFFFE.toInt()
        }
        1 -> {
          count = intAdapter.fromJson(reader)
          if (count == null) {
            throw Util.unexpectedNull("count", "count", reader)
          }
          mask0 = mask0 and 0xFFFFFFFD.toInt()
        }
        2 -> {
          date = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xFFFFFFFB.toInt()
        }
        -1 -> {
          // Unknown name, skip
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // With all three keys present only the low three bits are clear, giving 0xFFFFFFF8. If only
    // count came, the mask is 0xFFFFFFFD and the defaults path runs.
    return if (mask0 == 0xFFFFFFF8.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      ZelleWhatsappDto(
        requested = requested!!,
        count = count!!,
        date = date
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<ZelleWhatsappDto> = this.constructorRef ?:
          ZelleWhatsappDto::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
          Int::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      localConstructor.newInstance(
          requested,
          count,
          date,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: ZelleWhatsappDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("requested")
    booleanAdapter.toJson(writer, value_.requested)
    writer.name("count")
    intAdapter.toJson(writer, value_.count)
    writer.name("date")
    nullableStringAdapter.toJson(writer, value_.date)
    writer.endObject()
  }
}
