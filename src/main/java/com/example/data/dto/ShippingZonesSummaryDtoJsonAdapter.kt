/*
 * Converts ShippingZonesSummaryDto to and from JSON objects. fromJson reads keys in any order and
 * records in a bit mask which ones appeared. It then calls the primary constructor if all four
 * were present, or else a cached reflective constructor that supplies defaults for the rest.
 * toJson writes all four keys in a fixed order.
 */
package com.example.data.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ShippingZonesSummaryDtoJsonAdapter(moshi: Moshi) : JsonAdapter<ShippingZonesSummaryDto>() {
  public override fun toString(): String = buildString(45) {
    append("GeneratedJsonAdapter(").append("ShippingZonesSummaryDto").append(')')
  }

  /**
   * The order of these keys sets the indices selectName returns, which the when branches 0 to 3
   * and the mask bits follow.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("total_zones", "total_methods",
      "currency", "base_country")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(),
      "totalZones")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "currency")

  /**
   * Holds the defaults constructor after its first lookup; volatile so a value stored by one
   * thread is visible to others.
   */
  @Volatile
  private var constructorRef: Constructor<ShippingZonesSummaryDto>? = null

  public override fun fromJson(reader: JsonReader): ShippingZonesSummaryDto {
    var totalZones: Int? = 0
    var totalMethods: Int? = 0
    var currency: String? = null
    var baseCountry: String? = null
    // Each of the low four bits stands for one property and stays set while its key is unseen; -1
    // starts with every bit set.
    var mask0 =  -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // An explicit JSON null throws here instead of falling back to the default.
          totalZones = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("totalZones",
              "total_zones", reader)
          // Clearing bit 0 marks total_zones as read; reading only total_zones and currency leaves
          // mask0 at 0xfffffffa.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          totalMethods = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("totalMethods",
              "total_methods", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          currency = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("currency",
              "currency", reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          baseCountry = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("baseCountry",
              "base_country", reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        else -> {
        }
      }
    }
    reader.endObject()
    // Equals 0xfffffff0 only when all four low bits are cleared, so the !! calls below cannot meet
    // null.
    return if (mask0 == 0xfffffff0.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      ShippingZonesSummaryDto(
          totalZones = totalZones!!,
          totalMethods = totalMethods!!,
          currency = currency!!,
          baseCountry = baseCountry!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<ShippingZonesSummaryDto> = this.constructorRef ?:
          ShippingZonesSummaryDto::class.java.getDeclaredConstructor(Int::class.java, Int::class.java,
          String::class.java, String::class.java, Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      // The mask tells the constructor to use the declared default for each property whose bit is
      // still set; the trailing null fills the marker parameter.
      localConstructor.newInstance(
          totalZones,
          totalMethods,
          currency,
          baseCountry,
          mask0,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: ShippingZonesSummaryDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("total_zones")
    intAdapter.toJson(writer, value_.totalZones)
    writer.name("total_methods")
    intAdapter.toJson(writer, value_.totalMethods)
    writer.name("currency")
    stringAdapter.toJson(writer, value_.currency)
    writer.name("base_country")
    stringAdapter.toJson(writer, value_.baseCountry)
    writer.endObject()
  }
}
