/*
 * Converts DestinatarioRequestDto to and from a JSON object. fromJson reads keys in any order into
 * locals and rejects JSON null for strings and es_principal. It marks in a bit mask which
 * defaulted parameters appeared. Missing required strings are reported only after the whole object
 * is read. The mask then picks a direct constructor call or a reflective one that fills the absent
 * defaults. toJson writes all nine keys in a fixed order.
 */
package com.example.data.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class DestinatarioRequestDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<DestinatarioRequestDto>() {
  public override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("DestinatarioRequestDto").append(')')
      }

  /**
   * The order here sets the when branch indices in fromJson; reordering these names without the
   * branches would store values in the wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("nombre", "apellidos",
      "direccion", "provincia", "municipio", "telefono", "es_principal", "latitud", "longitud")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "nombre")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "esPrincipal")

  private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
      emptySet(), "latitud")

  /**
   * Filled lazily on the first object missing a defaulted key; every lookup yields the same
   * constructor, so a race between threads only repeats the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<DestinatarioRequestDto>? = null

  public override fun fromJson(reader: JsonReader): DestinatarioRequestDto? {
    var nombre: String? = null
    var apellidos: String? = null
    var direccion: String? = null
    var provincia: String? = null
    var municipio: String? = null
    var telefono: String? = null
    // The value is overwritten or ignored: if es_principal is absent, bit 6 stays set and the
    // constructor supplies its default.
    var esPrincipal: Boolean? = false
    var latitud: Double? = null
    var longitud: Double? = null
    // Bits 6, 7 and 8 belong to esPrincipal, latitud and longitud, the parameters that have
    // defaults; a cleared bit means the key was read.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          nombre = stringAdapter.fromJson(reader)
          if (nombre == null) {
            // An explicit JSON null for a required string fails here at once, while a missing key
            // fails later through missingProperty.
            throw Util.unexpectedNull("nombre", "nombre", reader)
          }
        }
        1 -> {
          apellidos = stringAdapter.fromJson(reader)
          if (apellidos == null) {
            throw Util.unexpectedNull("apellidos", "apellidos", reader)
          }
        }
        2 -> {
          direccion = stringAdapter.fromJson(reader)
          if (direccion == null) {
            throw Util.unexpectedNull("direccion", "direccion", reader)
          }
        }
        3 -> {
          provincia = stringAdapter.fromJson(reader)
          if (provincia == null) {
            throw Util.unexpectedNull("provincia", "provincia", reader)
          }
        }
        4 -> {
          municipio = stringAdapter.fromJson(reader)
          if (municipio == null) {
            throw Util.unexpectedNull("municipio", "municipio", reader)
          }
        }
        5 -> {
          telefono = stringAdapter.fromJson(reader)
          if (telefono == null) {
            throw Util.unexpectedNull("telefono", "telefono", reader)
          }
        }
        6 -> {
          esPrincipal = booleanAdapter.fromJson(reader)
          if (esPrincipal == null) {
            throw Util.unexpectedNull("esPrincipal", "es_principal", reader)
          }
          // Reached only after the null check above, which is why the direct path below can use
          // esPrincipal!!.
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          latitud = nullableDoubleAdapter.fromJson(reader)
          // JSON null is accepted and still clears bit 7, so an explicit null and an absent key
          // both end as a null latitud.
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          longitud = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffe3f is -1 with bits 6 to 8 cleared. For example, an object with es_principal and
    // latitud but no longitud gives 0xfffffeff, which fails this check and goes to the reflective
    // path.
    if (mask0 == 0xfffffe3f.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return DestinatarioRequestDto(
        nombre = nombre ?: throw Util.missingProperty("nombre", "nombre", reader),
        apellidos = apellidos ?: throw Util.missingProperty("apellidos", "apellidos", reader),
        direccion = direccion ?: throw Util.missingProperty("direccion", "direccion", reader),
        provincia = provincia ?: throw Util.missingProperty("provincia", "provincia", reader),
        municipio = municipio ?: throw Util.missingProperty("municipio", "municipio", reader),
        telefono = telefono ?: throw Util.missingProperty("telefono", "telefono", reader),
        esPrincipal = esPrincipal!!,
        latitud = latitud,
        longitud = longitud
      )
    } else {
      // Parameters are the nine properties, then the int mask and the marker type, matching
      // Kotlin's synthetic constructor for defaulted parameters.
      val localConstructor: Constructor<DestinatarioRequestDto> = this.constructorRef ?:
          DestinatarioRequestDto::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, Boolean::class.javaPrimitiveType, Double::class.javaObjectType,
          Double::class.javaObjectType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // A set bit makes that argument ignored in favour of the declared default; for example,
      // longitud passed as null with bit 8 set becomes the default.
      return localConstructor.newInstance(
          nombre ?: throw Util.missingProperty("nombre", "nombre", reader),
          apellidos ?: throw Util.missingProperty("apellidos", "apellidos", reader),
          direccion ?: throw Util.missingProperty("direccion", "direccion", reader),
          provincia ?: throw Util.missingProperty("provincia", "provincia", reader),
          municipio ?: throw Util.missingProperty("municipio", "municipio", reader),
          telefono ?: throw Util.missingProperty("telefono", "telefono", reader),
          esPrincipal,
          latitud,
          longitud,
          mask0,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: DestinatarioRequestDto?) {
    // A null value fails here; Moshi's nullSafe wrapper handles nulls before this adapter is
    // reached.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("nombre")
    stringAdapter.toJson(writer, value_.nombre)
    writer.name("apellidos")
    stringAdapter.toJson(writer, value_.apellidos)
    writer.name("direccion")
    stringAdapter.toJson(writer, value_.direccion)
    writer.name("provincia")
    stringAdapter.toJson(writer, value_.provincia)
    writer.name("municipio")
    stringAdapter.toJson(writer, value_.municipio)
    writer.name("telefono")
    stringAdapter.toJson(writer, value_.telefono)
    writer.name("es_principal")
    booleanAdapter.toJson(writer, value_.esPrincipal)
    writer.name("latitud")
    nullableDoubleAdapter.toJson(writer, value_.latitud)
    writer.name("longitud")
    nullableDoubleAdapter.toJson(writer, value_.longitud)
    writer.endObject()
  }
}
