/*
 * Reads and writes a one-key JSON object holding a nullable destinatario through Moshi's adapter
 * for DestinatarioDto. fromJson tracks in a bit mask whether the key appeared. If it did, the
 * constructor is called directly. Otherwise a reflective defaults-aware constructor is used.
 */
package com.example.data.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class DestinatarioPrincipalResponseDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<DestinatarioPrincipalResponseDto>() {
  public override fun toString(): String = buildString(54) {
      append("GeneratedJsonAdapter(").append("DestinatarioPrincipalResponseDto").append(')')
      }

  /**
   * The index selectName returns for each name follows this list, so index 0 in fromJson means
   * destinatario.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("destinatario")

  private val nullableDestinatarioDtoAdapter: JsonAdapter<DestinatarioDto?> =
      moshi.adapter(DestinatarioDto::class.java, emptySet(), "destinatario")

  /**
   * Set on first use; concurrent first calls may each look it up, but every lookup returns the
   * same constructor.
   */
  @Volatile
  private var constructorRef: Constructor<DestinatarioPrincipalResponseDto>? = null

  public override fun fromJson(reader: JsonReader): DestinatarioPrincipalResponseDto {
    var destinatario: DestinatarioDto? = null
    // All bits start set; bit 0 is cleared once destinatario is read, even when its JSON value is
    // null.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          destinatario = nullableDestinatarioDtoAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Only bit 0 cleared (0xfffffffe) means the key was present, so the read value, possibly null,
    // goes straight to the constructor.
    if (mask0 == 0xfffffffe.toInt()) {
      return DestinatarioPrincipalResponseDto(
        destinatario = destinatario
      )
    } else {
      // With bit 0 still set, the mask tells Kotlin's defaults constructor to use the parameter's
      // declared default in place of the null passed here.
      val localConstructor: Constructor<DestinatarioPrincipalResponseDto> = this.constructorRef ?:
          DestinatarioPrincipalResponseDto::class.java.getDeclaredConstructor(DestinatarioDto::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return localConstructor.newInstance(
          destinatario,
          mask0,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: DestinatarioPrincipalResponseDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("destinatario")
    nullableDestinatarioDtoAdapter.toJson(writer, value_.destinatario)
    writer.endObject()
  }
}
