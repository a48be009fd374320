/*
 * Maps ProvinciaDto to and from a JSON object with keys id and nombre. With no defaults there is
 * no mask or reflective path. fromJson collects both values and constructs directly, failing on a
 * missing key.
 */
package com.example.data.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class ProvinciaDtoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ProvinciaDto>() {
  private val options: JsonReader.Options = JsonReader.Options.of("id", "nombre")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  public override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("ProvinciaDto").append(')') }

  public override fun fromJson(reader: JsonReader): ProvinciaDto {
    var id: String? = null
    var nombre: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unrecognised keys are skipped along with their values.
          reader.skipName()
          reader.skipValue()
        }
        // A JSON null for either key throws unexpectedNull, which is distinct from the
        // missingProperty error thrown after the loop when a key never appears.
        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> nombre = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("nombre", "nombre",
            reader)
        else -> {}
      }
    }
    reader.endObject()
    // Duplicate keys are not rejected; the last value read wins.
    return ProvinciaDto(
      id = id ?: throw Util.missingProperty("id", "id", reader),
      nombre = nombre ?: throw Util.missingProperty("nombre", "nombre", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: ProvinciaDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("nombre")
    stringAdapter.toJson(writer, value_.nombre)
    writer.endObject()
  }
}
