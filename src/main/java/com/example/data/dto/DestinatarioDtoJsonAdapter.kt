/*
 * Converts DestinatarioDto to and from a JSON object with snake_case keys, using one Moshi adapter
 * per field type. fromJson reads keys in any order and matches each one against options by index.
 * It records in a bit mask which optional keys arrived, then builds the object through the primary
 * constructor or, if any were missing, through a cached reflective constructor that lets Kotlin
 * fill in defaults. The options list, the when indices, the mask bits and the constructor argument
 * order must all stay aligned.
 */
package com.example.data.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class DestinatarioDtoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DestinatarioDto>() {
    /**
     * selectName returns a key's position in this list, so this order fixes the case numbers in
     * fromJson; inserting a key shifts every later case and mask bit.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id",
        "nombre", "apellidos", "nombre_completo", "direccion", "municipio",
        "municipio_nombre", "provincia", "provincia_nombre", "codigo_postal", "telefono",
        "es_principal", "coordenadas", "display_text", "fecha_creacion")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
        emptySet(), "id")

    /**
     * Shared by every non-null String property; it can yield null for a JSON null, which is why
     * each read falls back to unexpectedNull.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "nombre")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
        emptySet(), "esPrincipal")

    /**
     * The nullable adapters for coordenadas and fecha_creacion let a JSON null through as Kotlin
     * null, with no error.
     */
    private val nullableCoordenadasDtoAdapter: JsonAdapter<CoordenadasDto?> =
        moshi.adapter(CoordenadasDto::class.java, emptySet(), "coordenadas")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "fechaCreacion")

    @Volatile
    private var constructorRef: Constructor<DestinatarioDto>? = null

    /**
     * Capacity 37 equals the length of the resulting text, so the builder never grows.
     */
    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("DestinatarioDto").append(')')
    }

    /**
     * Unknown keys are skipped, and a repeated key overwrites the earlier value; a JSON null for
     * any field other than coordenadas or fecha_creacion throws.
     */
    override fun fromJson(reader: JsonReader): DestinatarioDto {
      var id: Long? = null
      var nombre: String? = null
      var apellidos: String? = null
      var nombreCompleto: String? = null
      var direccion: String? = null
      var municipio: String? = null
      var municipioNombre: String? = null
      var provincia: String? = null
      var provinciaNombre: String? = null
      var codigoPostal: String? = null
      var telefono: String? = null
      var esPrincipal: Boolean? = false
      var coordenadas: CoordenadasDto? = null
      var displayText: String? = null
      var fechaCreacion: String? = null
      // Each set bit marks a constructor parameter that keeps its default value
      var mask0 = -1
      reader.beginObject()
      while (reader.hasNext()) {
        when (reader.selectName(options)) {
          -1 -> {
            reader.skipName()
            reader.skipValue()
          }
          // id has no mask bit, so bit 0 stays set; its presence is checked only when the object
          // is built.
          0 -> {
            id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
          }
          1 -> {
            nombre = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("nombre",
                "nombre", reader)
            // Clearing bit 1 records that nombre was read; each later case clears the bit equal to
            // its index, up to bit 14 for fecha_creacion.
            mask0 = mask0 and 0xfffffffd.toInt()
          }
          2 -> {
            apellidos = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("apellidos",
                "apellidos", reader)
            mask0 = mask0 and 0xfffffffb.toInt()
          }
          3 -> {
            nombreCompleto = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("nombreCompleto",
                "nombre_completo", reader)
            mask0 = mask0 and 0xfffffff7.toInt()
          }
          4 -> {
            direccion = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("direccion",
                "direccion", reader)
            mask0 = mask0 and 0xffffffef.toInt()
          }
          5 -> {
            municipio = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("municipio",
                "municipio", reader)
            mask0 = mask0 and 0xffffffdf.toInt()
          }
          6 -> {
            municipioNombre = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("municipioNombre",
                "municipio_nombre", reader)
            mask0 = mask0 and 0xffffffbf.toInt()
          }
          7 -> {
            provincia = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("provincia",
                "provincia", reader)
            mask0 = mask0 and 0xffffff7f.toInt()
          }
          8 -> {
            provinciaNombre = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("provinciaNombre",
                "provincia_nombre", reader)
            mask0 = mask0 and 0xfffffeff.toInt()
          }
          9 -> {
            codigoPostal = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("codigoPostal",
                "codigo_postal", reader)
            mask0 = mask0 and 0xfffffdff.toInt()
          }
          10 -> {
            telefono = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("telefono",
                "telefono", reader)
            mask0 = mask0 and 0xfffffbff.toInt()
          }
          11 -> {
            esPrincipal = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("esPrincipal",
                "es_principal", reader)
            mask0 = mask0 and 0xfffff7ff.toInt()
          }
          12 -> {
            // A JSON null is kept and still clears bit 12, so an explicit null is passed to the
            // constructor instead of a default.
            coordenadas = nullableCoordenadasDtoAdapter.fromJson(reader)
            mask0 = mask0 and 0xffffefff.toInt()
          }
          13 -> {
            displayText = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("displayText",
                "display_text", reader)
            mask0 = mask0 and 0xffffdfff.toInt()
          }
          14 -> {
            fechaCreacion = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and 0xffffbfff.toInt()
          }
        }
      }
      reader.endObject()
      // All optional parameters were present: call the primary constructor directly
      if (mask0 == 0xffff8001.toInt()) {
        // 0xffff8001 has bits 1 to 14 clear and bit 0 plus bits 15 upward set, which happens only
        // when keys 1 to 14 were all read, so each !! finds a value stored by a read that would
        // otherwise have thrown.
        return DestinatarioDto(
          id = id ?: throw Util.missingProperty("id", "id", reader),
          nombre = nombre!!,
          apellidos = apellidos!!,
          nombreCompleto = nombreCompleto!!,
          direccion = direccion!!,
          municipio = municipio!!,
          municipioNombre = municipioNombre!!,
          provincia = provincia!!,
          provinciaNombre = provinciaNombre!!,
          codigoPostal = codigoPostal!!,
          telefono = telefono!!,
          esPrincipal = esPrincipal!!,
          coordenadas = coordenadas,
          displayText = displayText!!,
          fechaCreacion =fechaCreacion
        )
      } else {
        // Reached when some key from nombre to fecha_creacion was absent; for example, a body
        // without telefono leaves bit 10 set and mask0 becomes 0xffff8401. The constructor looked
        // up here takes an Int mask and a marker after the fifteen properties, and its parameter
        // types must follow the property order exactly.
        val localConstructor: Constructor<DestinatarioDto> = this.constructorRef ?:
            DestinatarioDto::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType,
            String::class.java, String::class.java, String::class.java, String::class.java,
            String::class.java, String::class.java, String::class.java, String::class.java,
            String::class.java, String::class.java, Boolean::class.javaPrimitiveType,
            CoordenadasDto::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // Kotlin substitutes the default for each parameter whose bit is set in mask0, and the
        // trailing null fills the marker slot; a missing id still throws before the call.
        return localConstructor.newInstance(
          id ?: throw Util.missingProperty("id", "id", reader),
          nombre,
          apellidos,
          nombreCompleto,
          direccion,
          municipio,
          municipioNombre,
          provincia,
          provinciaNombre,
          codigoPostal,
          telefono,
          esPrincipal,
          coordenadas,
          displayText,
          fechaCreacion,
          mask0,
          null
        )
      }
    }

    /**
     * Writes every property under its JSON key, in the same order as options; a null value_
     * throws, so callers writing nullable values must wrap this adapter with nullSafe.
     */
    override fun toJson(writer: JsonWriter, value_: DestinatarioDto?) {
      if (value_ == null) {
        throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }
      writer.beginObject()
      writer.name("id")
      longAdapter.toJson(writer, value_.id)
      writer.name("nombre")
      stringAdapter.toJson(writer, value_.nombre)
      writer.name("apellidos")
      stringAdapter.toJson(writer, value_.apellidos)
      writer.name("nombre_completo")
      stringAdapter.toJson(writer, value_.nombreCompleto)
      writer.name("direccion")
      stringAdapter.toJson(writer, value_.direccion)
      writer.name("municipio")
      stringAdapter.toJson(writer, value_.municipio)
      writer.name("municipio_nombre")
      stringAdapter.toJson(writer, value_.municipioNombre)
      writer.name("provincia")
      stringAdapter.toJson(writer, value_.provincia)
      writer.name("provincia_nombre")
      stringAdapter.toJson(writer, value_.provinciaNombre)
      writer.name("codigo_postal")
      stringAdapter.toJson(writer, value_.codigoPostal)
      writer.name("telefono")
      stringAdapter.toJson(writer, value_.telefono)
      writer.name("es_principal")
      booleanAdapter.toJson(writer, value_.esPrincipal)
      writer.name("coordenadas")
      // A null coordenadas or fechaCreacion goes through the nullable adapters and is handed to
      // the writer as a JSON null.
      nullableCoordenadasDtoAdapter.toJson(writer, value_.coordenadas)
      writer.name("display_text")
      stringAdapter.toJson(writer, value_.displayText)
      writer.name("fecha_creacion")
      nullableStringAdapter.toJson(writer, value_.fechaCreacion)
      writer.endObject()
    }
}
