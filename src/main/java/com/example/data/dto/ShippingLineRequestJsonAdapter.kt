/*
 * Converts JSON objects with the keys method_id, method_title, total and instance_id to and from
 * ShippingLineRequest instances through Moshi. fromJson accepts the keys in any order and skips
 * unknown ones. It records in a bit mask which of the last three keys appeared. It then calls the
 * constructor directly when all were present, or otherwise a cached reflective constructor that
 * fills in the missing ones. toJson always writes all four keys in a fixed order.
 */
package com.example.data.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * JsonAdapter for [ShippingLineRequest].
 */
@Suppress("DEPRECATION", "ClassName", "REDUNDANT_PROJECTION", "RedundantVisibilityModifier")
public class ShippingLineRequestJsonAdapter(moshi: Moshi) : JsonAdapter<ShippingLineRequest>() {
  /**
   * The index of each name here is the value selectName returns in fromJson, so this order must
   * match the numbered branches there.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("method_id", "method_title",
      "total", "instance_id")

  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "methodId")

  /**
   * Kept separate from stringAdapter so that an explicit JSON null for instance_id is accepted
   * instead of raising unexpectedNull.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "instanceId")

  /**
   * Looked up only on the first read that lacks a tracked key; if two threads race, both find the
   * same constructor and either result may be stored.
   */
  @Volatile
  private var constructorRef: Constructor<ShippingLineRequest>? = null

  /**
   * The capacity 41 is the exact length of the appended text: 21 + 19 + 1 characters.
   */
  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("ShippingLineRequest").append(')')
    }

  override fun fromJson(reader: JsonReader): ShippingLineRequest {
    var methodId: String? = null
    var methodTitle: String? = null
    var total: String? = null
    var instanceId: String? = null
    // Starts with every bit set; bits 1, 2 and 3 are cleared as method_title, total and
    // instance_id are read, while method_id has no bit and is checked after the loop instead.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A present method_id holding JSON null throws here, while an absent one throws
        // missingProperty only after the whole object is read.
        0 -> methodId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("methodId",
            "method_id", reader)
        1 -> {
          methodTitle = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("methodTitle",
              "method_title", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          total = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("total", "total",
              reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          // A JSON null still clears the bit, so an explicit null is kept instead of being swapped
          // for a default.
          instanceId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffff1 has bits 1 to 3 cleared, meaning every tracked key was read; an object with only
    // method_id and total gives 0xfffffffb and takes the else branch.
    if (mask0 == 0xfffffff1.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return ShippingLineRequest(
          methodId = methodId ?: throw Util.missingProperty("methodId", "method_id", reader),
          methodTitle = methodTitle!!,
          total = total!!,
          instanceId = instanceId
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor when defaults are needed
      val localConstructor: Constructor<ShippingLineRequest> = this.constructorRef ?:
          ShippingLineRequest::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Each set bit tells the Kotlin defaults constructor to ignore that argument and use the
      // default value instead; the trailing null fills the marker parameter.
      return localConstructor.newInstance(
          methodId ?: throw Util.missingProperty("methodId", "method_id", reader),
          methodTitle,
          total,
          instanceId,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: ShippingLineRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Keys follow the order in options; for a null instanceId, whether instance_id appears in the
    // output depends on the writer's serializeNulls setting.
    writer.beginObject()
    writer.name("method_id")
    stringAdapter.toJson(writer, value_.methodId)
    writer.name("method_title")
    stringAdapter.toJson(writer, value_.methodTitle)
    writer.name("total")
    stringAdapter.toJson(writer, value_.total)
    writer.name("instance_id")
    nullableStringAdapter.toJson(writer, value_.instanceId)
    writer.endObject()
  }
}
