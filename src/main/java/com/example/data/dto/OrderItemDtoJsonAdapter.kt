/*
 * Converts JSON objects to OrderItemDto and back. fromJson accepts keys in any order and records
 * in a bit mask which defaulted properties appeared. If all six did, it calls the plain
 * constructor; otherwise it calls a reflectively found, cached defaults constructor that fills in
 * the missing ones. toJson always writes all seven keys in one fixed order.
 */
package com.example.data.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class OrderItemDtoJsonAdapter(moshi: Moshi) : JsonAdapter<OrderItemDto>() {
  /**
   * Defaults constructor, looked up the first time an object arrives with a missing key and reused
   * after that.
   */
  @Volatile
  private var constructorRef: Constructor<OrderItemDto>? = null

  /**
   * Key positions here are the indexes that selectName returns and that the when branches below
   * match on.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("name",
      "product_id", "variation_id", "quantity", "subtotal", "total", "image")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  private val longAdapter: JsonAdapter<Long> =
      moshi.adapter(Long::class.javaPrimitiveType, emptySet(), "productId")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "quantity")

  private val doubleAdapter: JsonAdapter<Double> =
      moshi.adapter(Double::class.javaPrimitiveType, emptySet(), "subtotal")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "image")

  /**
   * 34 is the exact length of the built text, so the buffer never has to grow.
   */
  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("OrderItemDto").append(')') }

  override fun fromJson(reader: JsonReader): OrderItemDto {
    var name: String? = null
    var productId: Long? = null
    var variationId: Long? = 0L
    var quantity: Int? = 0
    var subtotal: Double? = 0.0
    var total: Double? = 0.0
    var image: String? = null
    // All bits start set, and each defaulted property that is read clears its own bit (name 0,
    // variationId 2, quantity 3, subtotal 4, total 5, image 6). Bit 1, productId, is never cleared
    // because it has no default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // A repeated key overwrites the earlier value, and a JSON null for a non-null property
      // throws rather than falling back to the default.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
              reader)
          mask0 = mask0 and (0x00000001.inv())
        }
        // No mask bit here: productId has no default, so its absence is checked only when the
        // object is built.
        1 -> productId = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("productId",
            "product_id", reader)
        2 -> {
          variationId = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("variationId",
              "variation_id", reader)
          mask0 = mask0 and (0x00000004.inv())
        }
        3 -> {
          quantity = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("quantity",
              "quantity", reader)
          mask0 = mask0 and 0x00000008.inv()
        }
        4 -> {
          subtotal = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("subtotal",
              "subtotal", reader)
          mask0 = mask0 and (0x00000010.inv())
        }
        5 -> {
          total = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("total", "total",
              reader)
          mask0 = mask0 and 0x00000020.inv()
        }
        6 -> {
          // An explicit null is accepted and still clears the bit, so the key counts as present.
          image = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000040.inv()
        }
        else -> Unit
      }
    }
    reader.endObject()
    // 0xffffff82 keeps only bit 1 and bits 7 upward set, so equality means all six defaulted keys
    // appeared. In that case name is known to be non-null, so the cast holds.
    return if (mask0 == 0xffffff82.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      OrderItemDto(
        name = name as String,
        productId = productId ?: throw Util.missingProperty("productId", "product_id", reader),
        variationId = variationId ?: 0L,
        quantity = quantity ?: 0,
        subtotal = subtotal ?: 0.0,
        total = total ?: 0.0,
        image = image
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?: OrderItemDto::class.java.getDeclaredConstructor(
          String::class.java, Long::class.javaPrimitiveType, Long::class.javaPrimitiveType,
          Int::class.javaPrimitiveType, Double::class.javaPrimitiveType,
          Double::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The mask tells the constructor which arguments to replace with defaults. Example:
      // {"product_id":5,"quantity":3} clears only bit 3, giving 0xfffffff7. quantity therefore
      // stays 3, while absent properties take the data class defaults, such as name "" and
      // variationId 0, and the local placeholders are ignored.
      localConstructor.newInstance(
          name,
          productId ?: throw Util.missingProperty("productId", "product_id", reader),
          variationId,
          quantity,
          subtotal,
          total,
          image,
          mask0,
          /* DefaultConstructorMarker */ null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: OrderItemDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("product_id")
    longAdapter.toJson(writer, value_.productId)
    writer.name("variation_id")
    longAdapter.toJson(writer, value_.variationId)
    writer.name("quantity")
    intAdapter.toJson(writer, value_.quantity)
    writer.name("subtotal")
    doubleAdapter.toJson(writer, value_.subtotal)
    writer.name("total")
    doubleAdapter.toJson(writer, value_.total)
    writer.name("image")
    nullableStringAdapter.toJson(writer, value_.image)
    writer.endObject()
  }
}
