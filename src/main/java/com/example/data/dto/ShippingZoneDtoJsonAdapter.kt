/*
 * Converts ShippingZoneDto to and from a JSON object, delegating each value to a type-specific
 * adapter obtained from Moshi. Reading stores each recognized key's value in a local and clears
 * that field's bit in a mask, skipping unknown keys. The final mask picks either the primary
 * constructor or the Kotlin defaults constructor, which is found by reflection once and cached.
 * Writing always emits all five keys in one fixed order.
 */
package com.example.data.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ShippingZoneDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ShippingZoneDto>() {
  /**
   * Key order here fixes the indices selectName returns, which the when branches and mask bits in
   * fromJson rely on; changing one means changing all three.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("zone_id", "zone_name",
      "zone_locations", "methods", "methods_count")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "zoneId")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "zoneName")

  private val listOfShippingZoneLocationDtoAdapter:
      JsonAdapter<List<ShippingZoneLocationDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ShippingZoneLocationDto::class.java),
      emptySet(), "zoneLocations")

  private val listOfShippingZoneMethodDtoAdapter: JsonAdapter<List<ShippingZoneMethodDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ShippingZoneMethodDto::class.java),
      emptySet(), "methods")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "methodsCount")

  /**
   * Volatile cache of the defaults constructor; a race between threads only repeats the same
   * reflective lookup.
   */
  @Volatile
  private var constructorRef: Constructor<ShippingZoneDto>? = null

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("ShippingZoneDto").append(')')
  }

  override fun fromJson(reader: JsonReader): ShippingZoneDto {
      var zoneId: Long? = 0L
      var zoneName: String? = null
      var zoneLocations: List<ShippingZoneLocationDto>? = null
      var methods: List<ShippingZoneMethodDto>? = null
      var methodsCount: Int? = 0
      // All bits set means every parameter still needs its default; bit 0 stands for zone_id up to
      // bit 4 for methods_count, and each key read clears its own bit.
      var mask0 = -1
      reader.beginObject()
      while (reader.hasNext()) {
        when (reader.selectName(options)) {
          0 -> {
              // A JSON null for any known key throws instead of falling back to the default, and a
              // repeated key simply overwrites the earlier value.
              zoneId = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("zoneId", "zone_id",
                  reader)
              mask0 = mask0 and 0xfffffffe.toInt()
          }
          1 -> {
              zoneName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("zoneName",
                  "zone_name", reader)
              mask0 = mask0 and 0xfffffffd.toInt()
          }
          2 -> {
              zoneLocations = listOfShippingZoneLocationDtoAdapter.fromJson(reader) ?:
                  throw Util.unexpectedNull("zoneLocations", "zone_locations", reader)
              mask0 = mask0 and 0xfffffffb.toInt()
          }
          3 -> {
              methods = listOfShippingZoneMethodDtoAdapter.fromJson(reader) ?:
                  throw Util.unexpectedNull("methods", "methods", reader)
              mask0 = mask0 and 0xfffffff7.toInt()
          }
          4 -> {
              methodsCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("methodsCount",
                  "methods_count", reader)
              mask0 = mask0 and 0xffffffef.toInt()
          }
          -1 -> {
            // Unknown name, skip it.
            reader.skipName()
            reader.skipValue()
          }
        }
      }
      reader.endObject()
      // 0xffffffe0 is the starting mask with the low five bits cleared, so every key appeared; for
      // example, only zone_id and methods present clears bits 0 and 3, giving 0xfffffff6, which
      // goes to the defaults path.
      if (mask0 == 0xffffffe0.toInt()) {
        // All parameters with defaults are set, invoke the constructor directly
        return ShippingZoneDto(
          zoneId!!,
          zoneName!!,
          zoneLocations!!,
          methods!!,
          methodsCount!!
        )
      }
      // There are unset parameters with defaults, invoke the defaults constructor
      val localConstructor: Constructor<ShippingZoneDto> = this.constructorRef ?:
          ShippingZoneDto::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType,
          String::class.java, List::class.java, List::class.java, Int::class.javaPrimitiveType,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef =
          it }
      // The trailing mask tells the constructor which parameters to replace with their defaults,
      // so the nulls passed for an unread name or list are never used; the final null fills the
      // marker slot.
      return localConstructor.newInstance(
          zoneId,
          zoneName,
          zoneLocations,
          methods,
          methodsCount,
          mask0,
          null
      )
  }

  override fun toJson(writer: JsonWriter, value_: ShippingZoneDto?) {
      // A null value cannot be written as an object here; callers that need to write null must
      // wrap the adapter with nullSafe().
      if (value_ == null) {
          throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }
      writer.beginObject()
      writer.name("zone_id")
      longAdapter.toJson(writer, value_.zoneId)
      writer.name("zone_name")
      stringAdapter.toJson(writer, value_.zoneName)
      writer.name("zone_locations")
      listOfShippingZoneLocationDtoAdapter.toJson(writer, value_.zoneLocations)
      writer.name("methods")
      listOfShippingZoneMethodDtoAdapter.toJson(writer, value_.methods)
      writer.name("methods_count")
      intAdapter.toJson(writer, value_.methodsCount)
      writer.endObject()
  }
}
