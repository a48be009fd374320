/*
 * Reads and writes a MunicipioDto as a JSON object with the keys id, nombre and codigo_postal.
 * fromJson reads the object once and matches each key to a branch by its index in options. It
 * throws when id or nombre is null or absent, and records in a bitmask whether codigo_postal
 * appeared. If codigo_postal appeared, the constructor is called directly; if not, a cached
 * reflective constructor receives the mask so that parameter takes its default. toJson writes the
 * three keys in a fixed order.
 */
package com.example.data.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MunicipioDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<MunicipioDto>() {
  /**
   * The index order here is what the when branches in fromJson match on: 0 is id, 1 is nombre and
   * 2 is codigo_postal.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "nombre", "codigo_postal")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "codigoPostal")

  @Volatile
  private var constructorRef: Constructor<MunicipioDto>? = null

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("MunicipioDto").append(')') }

  override fun fromJson(reader: JsonReader): MunicipioDto {
    var id: String? = null
    var nombre: String? = null
    var codigoPostal: String? = null
    // All bits start set, and only bit 2 (value 4) is ever cleared, when codigo_postal is read,
    // even if its value is null.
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
          id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        }
        1 -> {
          nombre = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("nombre", "nombre",
              reader)
        }
        2 -> {
          codigoPostal = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
      }
    }
    reader.endObject()
    // Example: {"id":"1","nombre":"A"} leaves mask0 at -1, so this test fails and the constructor
    // below that takes the mask fills in codigoPostal.
    if (mask0 == 0xfffffffb.toInt()) {
      @Suppress("UNCHECKED_CAST")
      return MunicipioDto(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        nombre = nombre ?: throw Util.missingProperty("nombre", "nombre", reader),
        codigoPostal = codigoPostal,
      )
    }
    val localConstructor: Constructor<MunicipioDto> = this.constructorRef ?:
        MunicipioDto::class.java.getDeclaredConstructor(String::class.java, String::class.java,
        String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    return localConstructor.newInstance(
      id ?: throw Util.missingProperty("id", "id", reader),
      nombre ?: throw Util.missingProperty("nombre", "nombre", reader),
      codigoPostal,
      mask0,
      null,
    )
  }

  override fun toJson(writer: JsonWriter, value_: MunicipioDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("nombre")
    stringAdapter.toJson(writer, value_.nombre)
    writer.name("codigo_postal")
    nullableStringAdapter.toJson(writer, value_.codigoPostal)
    writer.endObject()
  }
}
