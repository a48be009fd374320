/*
 * Converts PaymentGatewayDto to and from JSON with Moshi. fromJson reads the object once, matches
 * each key to an index in options, hands each value to a per-type adapter, and records in _mask0
 * which defaulted parameters it has seen. When the object closes, fromJson builds the result with
 * the primary constructor if every defaulted key was present. Otherwise it uses the Kotlin
 * defaults constructor, which it finds once by reflection and caches in constructorRef. toJson
 * writes all seven keys in a fixed order.
 */
package com.example.data.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PaymentGatewayDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<PaymentGatewayDto>() {
  /**
   * selectName returns the position of a name in this list, so cases 0 to 6 in fromJson must keep
   * the same order as these names.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "title", "description",
      "requires_payment", "instructions", "icon", "zelle")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "id")

  private val booleanAdapter: JsonAdapter<Boolean> =
      moshi.adapter<Boolean>(Boolean::class.javaPrimitiveType, emptySet(), "requiresPayment")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
      emptySet(), "icon")

  private val nullableGatewayZelleDtoAdapter: JsonAdapter<GatewayZelleDto?> =
      moshi.adapter<GatewayZelleDto?>(GatewayZelleDto::class.java, emptySet(), "zelle")

  @Volatile
  private var constructorRef: Constructor<PaymentGatewayDto>? = null

  /**
   * The capacity of 39 is the exact length of GeneratedJsonAdapter(PaymentGatewayDto), which is 21
   * + 17 + 1 characters.
   */
  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("PaymentGatewayDto").append(')')
  }

  override fun fromJson(reader: JsonReader): PaymentGatewayDto {
    // Every bit starts set, and bit n stands for constructor parameter n. Reading a defaulted
    // parameter clears its bit, so each bit still set tells the defaults constructor to use that
    // parameter's default.
    var _mask0 = -1
    var id: String? = null
    var title: String? = null
    var description: String? = null
    // This false is only a placeholder. When requires_payment is absent, bit 3 stays set and the
    // declared default true is used instead.
    var requiresPayment: Boolean? = false
    var instructions: String? = null
    var icon: String? = null
    var zelle: GatewayZelleDto? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // id
          id = stringAdapter.fromJson(reader)
          // An explicit JSON null for a non-null property fails here, and the error names both the
          // property and its JSON key.
          if (id == null) {
            throw Util.unexpectedNull("id", "id", reader)
          }
        }
        1 -> {
          // title
          title = stringAdapter.fromJson(reader)
          if (title == null) {
            throw Util.unexpectedNull("title", "title", reader)
          }
        }
        2 -> {
          // description
          description = stringAdapter.fromJson(reader)
          if (description == null) {
            throw Util.unexpectedNull("description", "description", reader)
          }
          _mask0 = _mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          // requiresPayment
          requiresPayment = booleanAdapter.fromJson(reader)
          if (requiresPayment == null) {
            throw Util.unexpectedNull("requiresPayment", "requires_payment", reader)
          }
          _mask0 = _mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          // instructions
          instructions = stringAdapter.fromJson(reader)
          if (instructions == null) {
            throw Util.unexpectedNull("instructions", "instructions", reader)
          }
          _mask0 = _mask0 and 0xffffffef.toInt()
        }
        5 -> {
          // icon
          icon = nullableStringAdapter.fromJson(reader)
          _mask0 = _mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          // zelle
          zelle = nullableGatewayZelleDtoAdapter.fromJson(reader)
          _mask0 = _mask0 and 0xffffffbf.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffff83 has bits 2 to 6 cleared, which means description, requires_payment, instructions,
    // icon and zelle were all read. For example, JSON with only id, title and description leaves
    // the mask at 0xfffffffb, so this branch is skipped.
    if (_mask0 == 0xffffff83.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return PaymentGatewayDto(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        title = title ?: throw Util.missingProperty("title", "title", reader),
        description = description!!,
        requiresPayment = requiresPayment!!,
        instructions = instructions!!,
        icon = icon,
        zelle = zelle
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?:
          PaymentGatewayDto::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, Boolean::class.javaPrimitiveType, String::class.java, String::class.java,
          GatewayZelleDto::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The mask tells the constructor which defaults to substitute for set bits, such as an empty
      // description or requiresPayment true. The trailing null fills the marker parameter. A
      // missing id or title still throws after endObject.
      return localConstructor.newInstance(
        id ?: throw Util.missingProperty("id", "id", reader),
        title ?: throw Util.missingProperty("title", "title", reader),
          description,
          requiresPayment,
          instructions,
          icon,
          zelle,
          _mask0,
          null
      ) as PaymentGatewayDto
    }
  }

  override fun toJson(writer: JsonWriter, value_: PaymentGatewayDto?) {
    // This adapter cannot write a null value; nullable values need the nullSafe wrapper named in
    // the message.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("title")
    stringAdapter.toJson(writer, value_.title)
    writer.name("description")
    stringAdapter.toJson(writer, value_.description)
    writer.name("requires_payment")
    booleanAdapter.toJson(writer, value_.requiresPayment)
    writer.name("instructions")
    stringAdapter.toJson(writer, value_.instructions)
    writer.name("icon")
    nullableStringAdapter.toJson(writer, value_.icon)
    writer.name("zelle")
    nullableGatewayZelleDtoAdapter.toJson(writer, value_.zelle)
    writer.endObject()
  }
}
