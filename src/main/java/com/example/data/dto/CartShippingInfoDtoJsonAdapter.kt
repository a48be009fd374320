/*
 * Converts between CartShippingInfoDto and JSON objects with snake_case keys. The options table
 * maps each incoming key to a branch index, and delegate adapters from the Moshi instance convert
 * the values. fromJson records which keys arrived in a bit mask. When every key is present it
 * calls the constructor directly; otherwise it uses a cached reflective constructor that lets the
 * absent parameters take their defaults.
 */
package com.example.data.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CartShippingInfoDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<CartShippingInfoDto>() {
  /**
   * The key order fixes the indices that selectName returns, so it must stay aligned with when
   * branches 0 to 8 and with the mask bit each branch clears.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("zone_id",
      "amount_to_delivery", "amount_to_free_delivery", "remaining_to_delivery",
      "remaining_to_free_delivery", "has_delivery", "has_free_delivery",
      "qualifies_for_delivery", "qualifies_for_free")

  /**
   * The delegate is typed Int?, and its result is stored without a null check, so a JSON null for
   * zone_id stays null.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "zoneId")

  private val nullableDoubleAdapter: JsonAdapter<Double?> =
      moshi.adapter(Double::class.javaObjectType, emptySet(), "amountToDelivery")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "hasDelivery")

  /**
   * Caches the defaults constructor after its first reflective lookup; Volatile makes the cached
   * reference visible to other threads.
   */
  @Volatile
  private var constructorRef: Constructor<CartShippingInfoDto>? = null

  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("CartShippingInfoDto").append(')') }

  override fun fromJson(reader: JsonReader): CartShippingInfoDto {
    var zoneId: Int? = null
    var amountToDelivery: Double? = null
    var amountToFreeDelivery: Double? = null
    var remainingToDelivery: Double? = null
    var remainingToFreeDelivery: Double? = null
    // A false here reaches the object only if the key was read; otherwise its mask bit stays set
    // and the declared default replaces it.
    var hasDelivery: Boolean? = false
    var hasFreeDelivery: Boolean? = false
    var qualifiesForDelivery: Boolean? = false
    var qualifiesForFree: Boolean? = false
    // All bits start set, and each key that is read clears its own bit, from bit 0 for zone_id to
    // bit 8 for qualifies_for_free.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          zoneId = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          amountToDelivery = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and 2.inv()
        }
        2 -> {
          amountToFreeDelivery = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and 4.inv()
        }
        3 -> {
          remainingToDelivery = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and 8.inv()
        }
        4 -> {
          remainingToFreeDelivery = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and 0x10.inv()
        }
        5 -> {
          // An explicit JSON null for a flag throws, unlike the nullable zone and amount fields.
          hasDelivery = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hasDelivery",
              "has_delivery", reader)
          mask0 = mask0 and 0x20.inv()
        }
        6 -> {
          hasFreeDelivery = booleanAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("hasFreeDelivery", "has_free_delivery", reader)
          mask0 = mask0 and 0x40.inv()
        }
        7 -> {
          qualifiesForDelivery =
              booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("qualifiesForDelivery",
              "qualifies_for_delivery", reader)
          mask0 = mask0 and 0x80.inv()
        }
        8 -> {
          qualifiesForFree = booleanAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("qualifiesForFree", "qualifies_for_free", reader)
          mask0 = mask0 and 0x100.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffe00 is -1 with exactly the low nine bits cleared, so this runs only when all nine
    // keys were read; that guarantees every Boolean was assigned and the !! checks hold.
    if (mask0 == 0xfffffe00.toInt()) {
      return CartShippingInfoDto(
        zoneId,
        amountToDelivery,
        amountToFreeDelivery,
        remainingToDelivery,
        remainingToFreeDelivery,
        hasDelivery!!,
        hasFreeDelivery!!,
        qualifiesForDelivery!!,
        qualifiesForFree!!,
      )
    }
    // This is reached when any key was missing. For example, only zone_id and has_delivery leave
    // mask0 = 0xffffffde, with bits 1–4 and 6–8 still set. The signature is the nine parameters
    // plus an int mask and a marker.
    val localConstructor: Constructor<CartShippingInfoDto> = this.constructorRef ?:
        CartShippingInfoDto::class.java.getDeclaredConstructor(Int::class.javaObjectType,
        Double::class.javaObjectType, Double::class.javaObjectType, Double::class.javaObjectType,
        Double::class.javaObjectType, Boolean::class.javaPrimitiveType,
        Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
        Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // The trailing null fills the marker slot, and mask0 tells the constructor which passed values
    // to replace with defaults.
    return localConstructor.newInstance(
      zoneId,
      amountToDelivery,
      amountToFreeDelivery,
      remainingToDelivery,
      remainingToFreeDelivery,
      hasDelivery,
      hasFreeDelivery,
      qualifiesForDelivery,
      qualifiesForFree,
      mask0,
      null,
    )
  }

  override fun toJson(writer: JsonWriter, value_: CartShippingInfoDto?) {
    // Null is rejected rather than written, so optional values need nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // All nine keys are written in a fixed order, including nullable amounts, whose delegate
    // decides how a null is emitted.
    writer.beginObject()
    writer.name("zone_id")
    nullableIntAdapter.toJson(writer, value_.zoneId)
    writer.name("amount_to_delivery")
    nullableDoubleAdapter.toJson(writer, value_.amountToDelivery)
    writer.name("amount_to_free_delivery")
    nullableDoubleAdapter.toJson(writer, value_.amountToFreeDelivery)
    writer.name("remaining_to_delivery")
    nullableDoubleAdapter.toJson(writer, value_.remainingToDelivery)
    writer.name("remaining_to_free_delivery")
    nullableDoubleAdapter.toJson(writer, value_.remainingToFreeDelivery)
    writer.name("has_delivery")
    booleanAdapter.toJson(writer, value_.hasDelivery)
    writer.name("has_free_delivery")
    booleanAdapter.toJson(writer, value_.hasFreeDelivery)
    writer.name("qualifies_for_delivery")
    booleanAdapter.toJson(writer, value_.qualifiesForDelivery)
    writer.name("qualifies_for_free")
    booleanAdapter.toJson(writer, value_.qualifiesForFree)
    writer.endObject()
  }
}
