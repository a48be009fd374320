/*
 * Converts DestinatarioMutationResponseDto to and from JSON. fromJson marks success and message in
 * a two-bit mask as it reads them and requires destinatario. It then calls the primary constructor
 * when both optional keys came in, and otherwise a cached reflective constructor that applies the
 * data class defaults. toJson writes the three keys in a fixed order.
 */
package com.example.data.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class DestinatarioMutationResponseDtoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DestinatarioMutationResponseDto>() {
    private val options: JsonReader.Options = JsonReader.Options.of("success", "message",
        "destinatario")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
        emptySet(), "success")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "message")

    private val destinatarioDtoAdapter: JsonAdapter<DestinatarioDto> =
        moshi.adapter(DestinatarioDto::class.java, emptySet(), "destinatario")

    @Volatile
    private var constructorRef: Constructor<DestinatarioMutationResponseDto>? = null

    /**
     * Capacity 53 is the exact length of the returned text.
     */
    override fun toString(): String = buildString(53) {
        append("GeneratedJsonAdapter(").append("DestinatarioMutationResponseDto").append(')')
    }

    override fun fromJson(reader: JsonReader): DestinatarioMutationResponseDto {
      var success: Boolean? = false
      var message: String? = null
      var destinatario: DestinatarioDto? = null
      // Each set bit marks a constructor parameter that keeps its default value
      var mask0 = -1
      reader.beginObject()
      while (reader.hasNext()) {
        when (reader.selectName(options)) {
          -1 -> {
            reader.skipName()
            reader.skipValue()
          }
          0 -> {
            success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
                "success", reader)
            mask0 = mask0 and 0xfffffffe.toInt()
          }
          1 -> {
            message = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message",
                "message", reader)
            mask0 = mask0 and 0xfffffffd.toInt()
          }
          // destinatario clears no mask bit because it has no default; a JSON null throws here,
          // and an absent key throws at construction.
          2 -> destinatario = destinatarioDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("destinatario",
              "destinatario", reader)
        }
      }
      reader.endObject()
      // All optional parameters were present: call the primary constructor directly
      return if (mask0 == 0xfffffffc.toInt()) {
        // 0xfffffffc has only bits 0 and 1 clear, meaning both success and message were read.
        DestinatarioMutationResponseDto(
          success = success!!,
          message = message!!,
          destinatario = destinatario ?: throw Util.missingProperty("destinatario", "destinatario",
              reader)
        )
      } else {
        // For example, a body holding only destinatario leaves mask0 at -1, so bits 0 and 1 stay
        // set in the mask passed below and the object gets success = true and message = "".
        val localConstructor: Constructor<DestinatarioMutationResponseDto> = this.constructorRef ?:
            DestinatarioMutationResponseDto::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
            String::class.java, DestinatarioDto::class.java, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        localConstructor.newInstance(
          success,
          message,
          destinatario ?: throw Util.missingProperty("destinatario", "destinatario", reader),
          mask0,
          null
        )
      }
    }

    /**
     * The nested destinatario is written through the DestinatarioDto adapter obtained from Moshi.
     */
    override fun toJson(writer: JsonWriter, value_: DestinatarioMutationResponseDto?) {
      if (value_ == null) {
        throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }
      writer.beginObject()
      writer.name("success")
      booleanAdapter.toJson(writer, value_.success)
      writer.name("message")
      stringAdapter.toJson(writer, value_.message)
      writer.name("destinatario")
      destinatarioDtoAdapter.toJson(writer, value_.destinatario)
      writer.endObject()
    }
}
