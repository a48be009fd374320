/*
 * Converts ProvinciasResponseDto to and from a JSON object with "provincias" and "count" keys,
 * passing each value to a Moshi adapter obtained once at construction. While reading, a bitmask
 * records which keys appeared. That mask then decides whether the primary constructor builds the
 * object or a cached reflective constructor does, filling in defaults for absent keys.
 */
package com.example.data.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ProvinciasResponseDtoJsonAdapter(moshi: Moshi) : JsonAdapter<ProvinciasResponseDto>() {
  /**
   * Key order fixes the indices selectName returns: 0 for "provincias", 1 for "count", -1 for any
   * other key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("provincias", "count")

  private val listOfProvinciaDtoAdapter: JsonAdapter<List<ProvinciaDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ProvinciaDto::class.java),
      emptySet(), "provincias")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "count")

  /**
   * Looked up on the first partial read and reused afterwards; volatile so other threads see the
   * cached value, though concurrent first calls may each look it up.
   */
  @Volatile
  private var constructorRef: Constructor<ProvinciasResponseDto>? = null

  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("ProvinciasResponseDto").append(')')
  }

  override fun fromJson(reader: JsonReader): ProvinciasResponseDto {
    var provincias: List<ProvinciaDto>? = null
    var count: Int? = 0
    // Every bit starts set, and each key read clears its own bit, so a bit still set means that
    // parameter was absent.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // provincias
          provincias = listOfProvinciaDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("provincias",
              "provincias", reader)
          // Clears bit 0, e.g. -1 becomes 0xfffffffe.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          // count
          count = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("count", "count",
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
    // Equals 0xfffffffc only when bits 0 and 1 are both cleared, meaning both keys were read, so
    // the plain constructor can take the values directly.
    return if (mask0 == 0xfffffffc.toInt()) {
      @Suppress("UNCHECKED_CAST") ProvinciasResponseDto(
        provincias = provincias as List<ProvinciaDto>,
        count = count as Int
      )
    } else {
      // Takes the two properties, the mask and a marker; the constructor substitutes the default
      // for each parameter whose mask bit is still set.
      val localConstructor: Constructor<ProvinciasResponseDto> = this.constructorRef ?:
          ProvinciasResponseDto::class.java.getDeclaredConstructor(List::class.java,
          Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // count still holds its initial 0 when the key is absent, a placeholder for the primitive
      // parameter that the default then replaces.
      localConstructor.newInstance(provincias, count, mask0, null)
    }
  }

  /**
   * A null value is rejected here, so writing a nullable value needs the adapter wrapped with
   * nullSafe().
   */
  override fun toJson(writer: JsonWriter, `value`: ProvinciasResponseDto?) {
    if (`value` == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // Both keys are always written, in this order, whatever keys were present when the object was
    // read.
    writer.name("provincias")
    listOfProvinciaDtoAdapter.toJson(writer, `value`.provincias)
    writer.name("count")
    intAdapter.toJson(writer, `value`.count)
    writer.endObject()
  }
}
