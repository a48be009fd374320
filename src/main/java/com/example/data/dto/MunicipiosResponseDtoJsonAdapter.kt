/*
 * Reads and writes a MunicipiosResponseDto as a JSON object with keys provincia, municipios and
 * count, using ProvinciaDto and MunicipioDto adapters from the same Moshi instance. fromJson
 * clears one bit of mask0 for each key it reads and rejects an explicit null for municipios or
 * count. If all three keys appeared, it calls the constructor directly. If not, it passes the mask
 * to a lazily cached reflective constructor, so each absent property gets its declared default.
 * toJson always writes all three keys in the same order.
 */
package com.example.data.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MunicipiosResponseDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<MunicipiosResponseDto>() {
  private val options: JsonReader.Options = JsonReader.Options.of("provincia", "municipios",
      "count")

  private val nullableProvinciaDtoAdapter: JsonAdapter<ProvinciaDto?> =
      moshi.adapter(ProvinciaDto::class.java, emptySet(), "provincia")

  private val listOfMunicipioDtoAdapter: JsonAdapter<List<MunicipioDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, MunicipioDto::class.java),
      emptySet(), "municipios")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "count")

  @Volatile
  private var constructorRef: Constructor<MunicipiosResponseDto>? = null

  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("MunicipiosResponseDto").append(')') }

  override fun fromJson(reader: JsonReader): MunicipiosResponseDto {
    var provincia: ProvinciaDto? = null
    var municipios: List<MunicipioDto>? = null
    // Starts at 0 so it is never null when passed on; when count is absent, bit 2 stays set and
    // the constructor default replaces this value.
    var count: Int? = 0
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
          provincia = nullableProvinciaDtoAdapter.fromJson(reader)
          // Bit 0 (value 1) is cleared even for an explicit null, so that null is kept as given
          // rather than defaulted.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          municipios = listOfMunicipioDtoAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("municipios", "municipios", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          count = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("count", "count", reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
      }
    }
    reader.endObject()
    // 0xfffffff8 is -1 with bits 0, 1 and 2 cleared. For example, a body holding only municipios
    // gives 0xfffffffd, so provincia and count come from their defaults through the path below.
    if (mask0 == 0xfffffff8.toInt()) {
      @Suppress("UNCHECKED_CAST")
      return MunicipiosResponseDto(
        provincia = provincia,
        municipios = municipios as List<MunicipioDto>,
        count = count!!,
      )
    }
    val localConstructor: Constructor<MunicipiosResponseDto> = this.constructorRef ?:
        MunicipiosResponseDto::class.java.getDeclaredConstructor(ProvinciaDto::class.java,
        List::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    return localConstructor.newInstance(
      provincia,
      municipios,
      count,
      mask0,
      null,
    )
  }

  override fun toJson(writer: JsonWriter, value_: MunicipiosResponseDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("provincia")
    nullableProvinciaDtoAdapter.toJson(writer, value_.provincia)
    writer.name("municipios")
    listOfMunicipioDtoAdapter.toJson(writer, value_.municipios)
    writer.name("count")
    intAdapter.toJson(writer, value_.count)
    writer.endObject()
  }
}
