/*
 * Reads and writes RefreshAppPasswordRequest as a JSON object whose single key "device_name" maps
 * to deviceName, using Moshi's String adapter. A JSON null for that key is an error. A missing key
 * is handled by a cached reflective constructor, which lets the class supply its own default.
 */
package com.example.data.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RefreshAppPasswordRequestJsonAdapter(moshi: Moshi) :
  JsonAdapter<RefreshAppPasswordRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("device_name")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "deviceName")

  @Volatile
  private var constructorRef: Constructor<RefreshAppPasswordRequest>? = null

  override fun toString(): String = buildString(47) {
      append("GeneratedJsonAdapter(").append("RefreshAppPasswordRequest").append(')')
  }

  override fun fromJson(reader: JsonReader): RefreshAppPasswordRequest {
    var deviceName: String? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // device_name
          deviceName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceName",
              "device_name", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Discards the unknown key together with its whole value, including any nested content.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // mask0 is 0xfffffffe only if device_name was read; e.g. {} leaves it at -1 and takes the else
    // branch.
    return if (mask0 == 0xfffffffe.toInt()) {
      @Suppress("UNCHECKED_CAST") RefreshAppPasswordRequest(
        deviceName = deviceName as String
      )
    } else {
      val localConstructor: Constructor<RefreshAppPasswordRequest> = this.constructorRef ?:
          RefreshAppPasswordRequest::class.java.getDeclaredConstructor(String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it }
      // With bit 0 still set, the null deviceName is ignored and the class default "Android
      // Device" is used.
      localConstructor.newInstance(deviceName, mask0, null)
    }
  }

  /**
   * A null value throws; wrap the adapter with nullSafe() to write nullable values.
   */
  override fun toJson(writer: JsonWriter, `value`: RefreshAppPasswordRequest?) {
    if (`value` == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("device_name")
    stringAdapter.toJson(writer, `value`.deviceName)
    writer.endObject()
  }
}
