/*
 * Converts JSON objects to and from ShippingMethodDto through Moshi, covering all nine properties,
 * each of which has a default. fromJson reads the keys in any order and rejects JSON null for the
 * non-nullable ones. It clears one mask bit per key that is read. If every key was present, it
 * builds the DTO with its constructor. Otherwise it calls a cached reflective defaults
 * constructor, passing the mask so that absent properties take their declared defaults. toJson
 * writes the stored raw fields, not the computed name and total fallbacks.
 */
package com.example.data.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * JsonAdapter for [ShippingMethodDto].
 */
@Suppress("DEPRECATION", "ClassName", "REDUNDANT_PROJECTION", "RedundantVisibilityModifier")
public class ShippingMethodDtoJsonAdapter(moshi: Moshi) : JsonAdapter<ShippingMethodDto>() {
  /**
   * The index of each name equals both its branch number in fromJson and the mask bit that the
   * branch clears.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "label", "cost", "tax",
      "method_id", "description", "is_selected", "name", "total")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  /**
   * Used for cost and tax, which are non-null; rawTotal goes through the separate nullable adapter
   * so that it can hold null.
   */
  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType,
      emptySet(), "cost")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "methodId")

  private val booleanAdapter: JsonAdapter<Boolean> =
      moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "isSelected")

  private val nullableDoubleAdapter: JsonAdapter<Double?> =
      moshi.adapter(Double::class.java, emptySet(), "rawTotal")

  /**
   * Resolved lazily on the first incomplete object; a race between threads only repeats an
   * identical lookup.
   */
  @Volatile
  private var constructorRef: Constructor<ShippingMethodDto>? = null

  /**
   * The capacity 39 matches the appended text: 21 + 17 + 1 characters.
   */
  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("ShippingMethodDto").append(')')
    }

  override fun fromJson(reader: JsonReader): ShippingMethodDto {
    var id: String? = null
    var label: String? = null
    // cost, tax and isSelected start at primitive values, not null, so the reflective call below
    // never passes null for a primitive parameter, which reflection rejects with
    // IllegalArgumentException; the constructor discards these values when their bits stay set.
    var cost: Double? = 0.0
    var tax: Double? = 0.0
    var methodId: String? = null
    var description: String? = null
    var isSelected: Boolean? = false
    var rawName: String? = null
    var rawTotal: Double? = null
    // Bit n, from 0 to 8, is cleared when the option at index n is read; a missing key leaves its
    // bit set.
    var mask0 = -1
    reader.beginObject()
    // A repeated key is read again and overwrites the earlier value; its bit is already cleared,
    // so the mask is unchanged.
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          label = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("label", "label",
              reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          cost = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cost", "cost", reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          tax = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tax", "tax", reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          // JSON null is a valid value here and, once stored, is not replaced by the default.
          methodId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          description = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("description",
              "description", reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          isSelected = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isSelected",
              "is_selected", reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          rawName = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          // Mirrors rawName: an explicit null clears the bit, so total later falls back to cost.
          rawTotal = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffe00 has bits 0 to 8 all cleared. For {"id":"a","cost":5.0}, only bits 0 and 2 are
    // cleared, giving 0xfffffffa, so the else branch runs and label, tax, description, isSelected
    // and the rest take their defaults.
    if (mask0 == 0xfffffe00.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return ShippingMethodDto(
          id = id!!,
          label = label!!,
          cost = cost!!,
          tax = tax!!,
          methodId = methodId,
          description = description!!,
          isSelected = isSelected!!,
          rawName = rawName,
          rawTotal = rawTotal
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor when defaults are needed
      val localConstructor: Constructor<ShippingMethodDto> = this.constructorRef ?:
          ShippingMethodDto::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, Double::class.javaPrimitiveType, Double::class.javaPrimitiveType,
          String::class.java, String::class.java, Boolean::class.javaPrimitiveType,
          String::class.java, Double::class.javaObjectType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // rawTotal is looked up as the boxed Double type because it is nullable. Any argument whose
      // bit is set holds a placeholder, null or the starting value above, which the constructor
      // ignores.
      return localConstructor.newInstance(
          id,
          label,
          cost,
          tax,
          methodId,
          description,
          isSelected,
          rawName,
          rawTotal,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: ShippingMethodDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // rawName and rawTotal are written as stored, so the name and total fallbacks are never
    // emitted and a JSON round trip keeps absent values absent.
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("label")
    stringAdapter.toJson(writer, value_.label)
    writer.name("cost")
    doubleAdapter.toJson(writer, value_.cost)
    writer.name("tax")
    doubleAdapter.toJson(writer, value_.tax)
    writer.name("method_id")
    nullableStringAdapter.toJson(writer, value_.methodId)
    writer.name("description")
    stringAdapter.toJson(writer, value_.description)
    writer.name("is_selected")
    booleanAdapter.toJson(writer, value_.isSelected)
    writer.name("name")
    nullableStringAdapter.toJson(writer, value_.rawName)
    writer.name("total")
    nullableDoubleAdapter.toJson(writer, value_.rawTotal)
    writer.endObject()
  }
}
