/*
 * Reads and writes an OrderDestinatarioDto as a JSON object with keys id, nombre, lat and lng;
 * none is required and any may be null. fromJson records each key it sees by clearing one bit of
 * mask0. When all four keys appeared it builds the object directly; otherwise it uses a lazily
 * cached constructor that fills the absent ones with their defaults. lat and lng share one Double
 * adapter. toJson writes all four keys in a fixed order and throws for a null value.
 */
package com.example.data.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class OrderDestinatarioDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<OrderDestinatarioDto>() {
  private val options: JsonReader.Options = JsonReader.Options.of("id", "nombre", "lat", "lng")

  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "nombre")

  private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
      emptySet(), "lat")

  @Volatile
  private var constructorRef: Constructor<OrderDestinatarioDto>? = null

  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("OrderDestinatarioDto").append(')') }

  override fun fromJson(reader: JsonReader): OrderDestinatarioDto {
    var id: Long? = null
    var nombre: String? = null
    var lat: Double? = null
    var lng: Double? = null
    // Bits 0 to 3 map to id, nombre, lat and lng in options order; a repeated key overwrites the
    // earlier value and leaves its bit cleared.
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
          id = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          nombre = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          lat = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          lng = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
      }
    }
    reader.endObject()
    // Example: {"id":5,"lat":1.0} clears bits 0 and 2 and gives 0xfffffffa, which is not
    // 0xfffffff0, so nombre and lng come from the constructor that takes the mask.
    if (mask0 == 0xfffffff0.toInt()) {
      @Suppress("UNCHECKED_CAST")
      return OrderDestinatarioDto(
        id = id,
        nombre = nombre,
        lat = lat,
        lng = lng,
      )
    }
    // The lookup matches the four parameter types plus the int mask and the marker; concurrent
    // first calls may each look it up, and the last store wins.
    val localConstructor: Constructor<OrderDestinatarioDto> = this.constructorRef ?:
        OrderDestinatarioDto::class.java.getDeclaredConstructor(Long::class.javaObjectType,
        String::class.java, Double::class.javaObjectType, Double::class.javaObjectType,
        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    return localConstructor.newInstance(
      id,
      nombre,
      lat,
      lng,
      mask0,
      null,
    )
  }

  override fun toJson(writer: JsonWriter, value_: OrderDestinatarioDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    nullableLongAdapter.toJson(writer, value_.id)
    writer.name("nombre")
    nullableStringAdapter.toJson(writer, value_.nombre)
    writer.name("lat")
    nullableDoubleAdapter.toJson(writer, value_.lat)
    writer.name("lng")
    nullableDoubleAdapter.toJson(writer, value_.lng)
    writer.endObject()
  }
}
