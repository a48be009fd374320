/*
 * Converts PriceRangeDto to and from a JSON object of six nullable price bounds and a required
 * has_range flag. fromJson clears one mask0 bit for each recognised key. If all seven keys were
 * seen, it calls the constructor directly. Otherwise it reflectively calls the Kotlin
 * default-argument constructor with the mask, so absent keys take their defaults. toJson writes
 * all seven keys in a fixed order.
 */
package com.example.data.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class PriceRangeDtoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PriceRangeDto>() {
  /**
   * Each name's position is the index selectName returns, and it must match both the when branch
   * and the mask bit that branch clears.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("min", "max", "min_regular",
      "max_regular", "min_sale", "max_sale", "has_range")

  /**
   * Nullable, so an explicit JSON null yields null and still counts as present, overriding any
   * default.
   */
  private val nullableDoubleAdapter: JsonAdapter<Double?> =
      moshi.adapter(Double::class.javaObjectType, emptySet(), "min")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "hasRange")

  public override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("PriceRangeDto").append(')') }

  /**
   * Cached on first use; concurrent first calls may each look it up before one write wins.
   */
  @Volatile
  private var constructorRef: Constructor<PriceRangeDto>? = null

  public override fun fromJson(reader: JsonReader): PriceRangeDto {
    var min: Double? = null
    var max: Double? = null
    var minRegular: Double? = null
    var maxRegular: Double? = null
    var minSale: Double? = null
    var maxSale: Double? = null
    // This false reaches the constructor only when has_range is absent, and then its set bit makes
    // the default apply instead.
    var hasRange: Boolean? = false
    // All bits start set; keys 0 to 6 clear bits 0 to 6, and a bit still set marks a parameter
    // that takes its default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          min = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          max = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          minRegular = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          maxRegular = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          minSale = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          maxSale = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          // A null has_range fails instead of falling back to the default.
          hasRange = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hasRange",
              "has_range", reader)

          mask0 = mask0 and 0xffffffbf.toInt()
        }
        else -> {}
      }
    }
    reader.endObject()
    // 0xffffff80 is -1 with bits 0 to 6 cleared, meaning every key was present. Example: only min
    // and has_range gives 0xffffffbe, so the reflective branch runs and max through max_sale get
    // their defaults.
    return if (mask0 == 0xffffff80.toInt()) {
      PriceRangeDto(
        min = min,
        max = max,
        minRegular = minRegular,
        maxRegular = maxRegular,
        minSale = minSale,
        maxSale = maxSale,
        hasRange = hasRange!!
      )
    } else {
      val localConstructor: Constructor<PriceRangeDto> = this.constructorRef ?:
          PriceRangeDto::class.java.getDeclaredConstructor(Double::class.javaObjectType,
          Double::class.javaObjectType, Double::class.javaObjectType, Double::class.javaObjectType,
          Double::class.javaObjectType, Double::class.javaObjectType, Boolean::class.javaPrimitiveType,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it
        }
      localConstructor.newInstance(
        min,
        max,
        minRegular,
        maxRegular,
        minSale,
        maxSale,
        hasRange,
        mask0,
        null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: PriceRangeDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("min")
    nullableDoubleAdapter.toJson(writer, value_.min)
    writer.name("max")
    nullableDoubleAdapter.toJson(writer, value_.max)
    writer.name("min_regular")
    nullableDoubleAdapter.toJson(writer, value_.minRegular)
    writer.name("max_regular")
    nullableDoubleAdapter.toJson(writer, value_.maxRegular)
    writer.name("min_sale")
    nullableDoubleAdapter.toJson(writer, value_.minSale)
    writer.name("max_sale")
    nullableDoubleAdapter.toJson(writer, value_.maxSale)
    writer.name("has_range")
    booleanAdapter.toJson(writer, value_.hasRange)
    writer.endObject()
  }
}
