/*
 * Converts ZelleConfirmationResponse to and from JSON with the keys success, message and order.
 * fromJson tracks mask bits only for success and message, the two parameters with defaults. The
 * order key is required and is checked on both construction paths. When both defaulted keys are
 * present, fromJson calls the primary constructor; otherwise it calls a cached defaults
 * constructor, which applies true or an empty string for whichever key is missing.
 */
package com.example.data.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ZelleConfirmationResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ZelleConfirmationResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of(
      "success",
      "message",
      "order"
  )

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "success")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "message")

  private val orderDtoAdapter: JsonAdapter<OrderDto> = moshi.adapter(OrderDto::class.java,
      emptySet(), "order")

  @Volatile
  private var constructorRef: Constructor<ZelleConfirmationResponse>? = null

  /**
   * Capacity 47 is the exact length of GeneratedJsonAdapter(ZelleConfirmationResponse).
   */
  override fun toString(): String = buildString(47) {
      append("GeneratedJsonAdapter(").append("ZelleConfirmationResponse").append(')') }

  override fun fromJson(reader: JsonReader): ZelleConfirmationResponse {
    // The false here is only a placeholder for the primitive slot. If the key is absent, bit 0
    // stays set and the constructor substitutes true.
    var success: Boolean? = false
    var message: String? = null
    var order: OrderDto? = null
    // One bit per defaulted parameter; a cleared bit means the value was read from JSON
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          success = booleanAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("success", "success", reader)
          mask0 = mask0 and (1.inv())
        }
        1 -> {
          message = stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("message", "message", reader)
          mask0 = mask0 and 0x2.inv()
        }
        // There is no mask bit here because order has no default, so a missing order is caught
        // after the loop instead.
        2 -> order = orderDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("order", "order",
            reader)
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For example, a body with only order leaves the mask at -1. It fails this check, and the
    // reflective call below yields success true and message empty.
    if (mask0 == 0xfffffffc.toInt()) {
      return ZelleConfirmationResponse(
        success = success!!,
        message = message!!,
        order = order ?: throw Util.missingProperty("order", "order", reader),
      )
    }
    // This constructor is looked up once and kept in the volatile constructorRef. The trailing Int
    // and marker parameters belong to the Kotlin defaults constructor.
    val localConstructor: Constructor<ZelleConfirmationResponse> = this.constructorRef ?:
        ZelleConfirmationResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
        String::class.java, OrderDto::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    return localConstructor.newInstance(success,
        message,
        order ?: throw Util.missingProperty("order", "order", reader),
        mask0,
        null)
  }

  override fun toJson(writer: JsonWriter, value_: ZelleConfirmationResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    booleanAdapter.toJson(writer, value_.success)
    writer.name("message")
    stringAdapter.toJson(writer, value_.message)
    writer.name("order")
    orderDtoAdapter.toJson(writer, value_.order)
    writer.endObject()
  }
}
