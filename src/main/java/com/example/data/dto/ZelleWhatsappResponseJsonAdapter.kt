/*
 * Converts ZelleWhatsappResponse to and from JSON with the keys success, message, whatsapp and
 * order, and hands the nested whatsapp and order objects to adapters Moshi supplies for their
 * types. fromJson reads keys in any order, skips unknown ones and tracks the fields present in a
 * bit mask. From that mask it picks either the direct constructor or the reflective defaults
 * constructor. toJson writes all four keys in a fixed order and needs a non-null value.
 */
package com.example.data.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ZelleWhatsappResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ZelleWhatsappResponse>() {
  /**
   * Positions here are the indexes selectName returns, and the when branches below match them.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("success", "message", "whatsapp",
      "order")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.java,
      emptySet(), "success")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "message")

  /**
   * Reads and writes the nested whatsapp object; fromJson rejects a JSON null for it.
   */
  private val zelleWhatsappDtoAdapter: JsonAdapter<ZelleWhatsappDto> =
      moshi.adapter<ZelleWhatsappDto>(ZelleWhatsappDto::class.java, emptySet(), "whatsapp")

  private val nullableOrderDtoAdapter: JsonAdapter<OrderDto?> = moshi.adapter<OrderDto?>(OrderDto::class.java,
      emptySet(), "order")

  @Volatile
  private var constructorRef: Constructor<ZelleWhatsappResponse>? = null

  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("ZelleWhatsappResponse").append(')')
  }

  override fun fromJson(reader: JsonReader): ZelleWhatsappResponse {
    var success: Boolean? = false
    var message: String? = null
    var whatsapp: ZelleWhatsappDto? = null
    var order: OrderDto? = null
    // Bits 0 to 3 stand for success, message, whatsapp and order. Each is cleared when its key is
    // read, and the bits still set are passed to the defaults constructor.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          success = booleanAdapter.fromJson(reader)
          if (success == null) {
            throw Util.unexpectedNull("success", "success", reader)
          }
          mask0 = mask0 and 0xFFFFFFFE.toInt()
        }
        1 -> {
          message = stringAdapter.fromJson(reader)
          if (message == null) {
            throw Util.unexpectedNull("message", "message", reader)
          }
          mask0 = mask0 and 0xFFFFFFFD.toInt()
        }
        2 -> {
          whatsapp = zelleWhatsappDtoAdapter.fromJson(reader)
          if (whatsapp == null) {
            throw Util.unexpectedNull("whatsapp", "whatsapp", reader)
          }
          mask0 = mask0 and 0xFFFFFFFB.toInt()
        }
        3 -> {
          // A JSON null for order still clears its bit, so the null is kept as read rather than
          // replaced by the default.
          order = nullableOrderDtoAdapter.fromJson(reader)
          mask0 = mask0 and 0xFFFFFFF7.toInt()
        }
        -1 -> {
          // Unknown name, skip
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // All four keys present leaves 0xFFFFFFF0. A body with only success and message gives
    // 0xFFFFFFFC, so whatsapp and order fall back to their defaults through reflection.
    return if (mask0 == 0xFFFFFFF0.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      ZelleWhatsappResponse(
        success = success!!,
        message = message!!,
        whatsapp = whatsapp!!,
        order = order
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<ZelleWhatsappResponse> = this.constructorRef ?:
          ZelleWhatsappResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
          String::class.java, ZelleWhatsappDto::class.java, OrderDto::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef =
          it }
      // For unset bits the placeholder values, such as a null message, are passed and then
      // replaced by the defaults. The trailing null fills the marker parameter.
      localConstructor.newInstance(
          success,
          message,
          whatsapp,
          order,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: ZelleWhatsappResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    booleanAdapter.toJson(writer, value_.success)
    writer.name("message")
    stringAdapter.toJson(writer, value_.message)
    writer.name("whatsapp")
    zelleWhatsappDtoAdapter.toJson(writer, value_.whatsapp)
    writer.name("order")
    nullableOrderDtoAdapter.toJson(writer, value_.order)
    writer.endObject()
  }
}
