/*
 * Converts ShippingZoneLocationDto to and from a JSON object using one string adapter for both
 * fields. Reading clears bit 0 for code and bit 1 for type as each key arrives and skips unknown
 * keys. It then calls the primary constructor if both keys appeared, or else the cached defaults
 * constructor found by reflection. Writing always emits both keys.
 */
package com.example.data.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ShippingZoneLocationDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ShippingZoneLocationDto>() {
  private val options: JsonReader.Options = JsonReader.Options.of("code", "type")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "code")

  @Volatile
  private var constructorRef: Constructor<ShippingZoneLocationDto>? = null

  override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("ShippingZoneLocationDto").append(')')
  }

  override fun fromJson(reader: JsonReader): ShippingZoneLocationDto {
      var code: String? = null
      var type: String? = null
      // For example, when only code is present, bit 0 is cleared, giving 0xfffffffe, and the
      // defaults constructor then fills type with its default.
      var mask0 = -1
      reader.beginObject()
      while (reader.hasNext()) {
        when (reader.selectName(options)) {
          0 -> {
              // A JSON null throws rather than becoming the empty default.
              code = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("code", "code",
                  reader)
              mask0 = mask0 and 0xfffffffe.toInt()
          }
          1 -> {
              type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
                  reader)
              mask0 = mask0 and 0xfffffffd.toInt()
          }
          -1 -> {
            // Unknown name, skip it.
            reader.skipName()
            reader.skipValue()
          }
        }
      }
      reader.endObject()
      // Low two bits cleared means both keys appeared.
      if (mask0 == 0xfffffffc.toInt()) {
        // All parameters with defaults are set, invoke the constructor directly
        return ShippingZoneLocationDto(
          code!!,
          type!!
        )
      }
      // There are unset parameters with defaults, invoke the defaults constructor
      val localConstructor: Constructor<ShippingZoneLocationDto> = this.constructorRef ?:
          ShippingZoneLocationDto::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      // The mask marks unread parameters for their defaults, so a null passed for them is ignored;
      // the last null fills the marker slot.
      return localConstructor.newInstance(
          code,
          type,
          mask0,
          null
      )
  }

  override fun toJson(writer: JsonWriter, value_: ShippingZoneLocationDto?) {
      // Writing a null value needs the adapter wrapped with nullSafe().
      if (value_ == null) {
          throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }
      writer.beginObject()
      writer.name("code")
      stringAdapter.toJson(writer, value_.code)
      writer.name("type")
      stringAdapter.toJson(writer, value_.type)
      writer.endObject()
  }
}
