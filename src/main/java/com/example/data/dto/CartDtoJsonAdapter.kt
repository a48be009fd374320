/*
 * Turns a JSON object into a CartDto and back, using Moshi with one delegate adapter per field
 * type. fromJson reads keys in any order, tracks which of the sixteen fields were seen in a bit
 * mask, and then either calls the CartDto constructor directly or calls its Kotlin defaults
 * constructor by reflection so missing fields take their declared defaults. toJson writes all
 * sixteen fields under their JSON names in one fixed order. The only mutable state is a
 * constructor reference cached after its first reflective lookup.
 */
package com.example.data.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import kotlin.collections.emptySet

class CartDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<CartDto>() {
  /**
   * The position of each name here is the index selectName returns, and the branches in fromJson
   * depend on it: "items" is 0 and "shipping_info" is 15. Reordering this list without renumbering
   * those branches would send values into the wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("items", "subtotal", "discount",
      "shipping", "tax", "total", "currency", "coupons", "item_count", "chosen_shipping_method_id",
      "chosen_shipping_method_label", "shipping_method_id", "shipping_method", "requires_pickup",
      "min_pickup_hours", "shipping_info")

  /**
   * The last argument is a field name that Moshi uses when it reports errors from this delegate.
   */
  private val listOfCartItemDtoAdapter: JsonAdapter<List<CartItemDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, CartItemDto::class.java), emptySet(),
      "items")

  /**
   * One adapter serves all five monetary fields; because it is for the non-null Double type, a
   * JSON null comes back as null and fromJson rejects it.
   */
  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java,
      emptySet(), "subtotal")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "currency")

  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "coupons")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "itemCount")

  /**
   * Used for the four optional shipping-method strings, where a JSON null is a valid value.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "chosenShippingMethodId")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "requiresPickup")

  /**
   * javaObjectType asks for boxed Integer, so a JSON null can be represented instead of being
   * rejected as it would be for a primitive int.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "minPickupHours")

  private val nullableCartShippingInfoDtoAdapter: JsonAdapter<CartShippingInfoDto?> =
      moshi.adapter(CartShippingInfoDto::class.java, emptySet(), "shippingInfo")

  @Volatile
  private var constructorRef: Constructor<CartDto>? = null

  /**
   * The capacity 29 matches the output exactly: 21 characters for "GeneratedJsonAdapter(", 7 for
   * "CartDto" and 1 for ")".
   */
  override fun toString(): String = buildString(29) {
      append("GeneratedJsonAdapter(").append("CartDto").append(')')
    }

  override fun fromJson(reader: JsonReader): CartDto {
    var items: List<CartItemDto>? = null
    var subtotal: Double? = 0.0
    var discount: Double? = 0.0
    var shipping: Double? = 0.0
    var tax: Double? = 0.0
    var total: Double? = 0.0
    var currency: String? = null
    var coupons: List<String>? = null
    var itemCount: Int? = 0
    var chosenShippingMethodId: String? = null
    var chosenShippingMethodLabel: String? = null
    var shippingMethodId: String? = null
    var shippingMethod: String? = null
    var requiresPickup: Boolean? = false
    var minPickupHours: Int? = null
    var shippingInfo: CartShippingInfoDto? = null
    // Starts with all 32 bits set; bit i is cleared when the key at options index i is read, so
    // any bit still set marks a missing field for the defaults constructor.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName matches the next key against the prepared options and returns its index, or -1
      // for a key not in the list.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Both calls are needed: skipName drops the unknown key and skipValue drops its whole
          // value, including any nested object or array.
          reader.skipValue()
        }
        0 -> {
          // A JSON null for a non-null field throws through Util.unexpectedNull instead of being
          // stored. If a key appears twice, the later value overwrites the earlier one and the bit
          // stays cleared.
          items = listOfCartItemDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("items",
              "items", reader)
          // 0xfffffffe has every bit set except bit 0, so the AND clears only the bit for "items";
          // each later branch clears the next bit in turn.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          subtotal = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("subtotal",
              "subtotal", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          discount = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("discount",
              "discount", reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          shipping = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("shipping",
              "shipping", reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          tax = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tax", "tax", reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          total = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("total", "total",
              reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          currency = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("currency",
              "currency", reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          coupons = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("coupons",
              "coupons", reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          itemCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("itemCount",
              "item_count", reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          // For nullable fields an explicit JSON null still clears the bit, so null is passed as
          // the value and the constructor default is not used.
          chosenShippingMethodId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        10 -> {
          chosenShippingMethodLabel = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffbff.toInt()
        }
        11 -> {
          shippingMethodId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffff7ff.toInt()
        }
        12 -> {
          shippingMethod = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffefff.toInt()
        }
        13 -> {
          requiresPickup = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("requiresPickup",
              "requires_pickup", reader)
          mask0 = mask0 and 0xffffdfff.toInt()
        }
        14 -> {
          minPickupHours = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffbfff.toInt()
        }
        15 -> {
          shippingInfo = nullableCartShippingInfoDtoAdapter.fromJson(reader)
          mask0 = mask0 and 0xffff7fff.toInt()
        }
        else -> {
        }
      }
    }
    reader.endObject()
    // After all sixteen keys have been read, bits 0–15 are cleared and the upper sixteen bits stay
    // set, so the mask equals 0xffff0000. A single missing key, such as "tax" (bit 4), leaves
    // 0xffff0010 and sends construction down the reflective path.
    if (mask0 == 0xffff0000.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return CartDto(
          items = items as List<CartItemDto>,
          subtotal = subtotal!!,
          discount = discount!!,
          shipping = shipping!!,
          tax = tax!!,
          total = total!!,
          currency = currency as String,
          coupons = coupons as List<String>,
          itemCount = itemCount!!,
          chosenShippingMethodId = chosenShippingMethodId,
          chosenShippingMethodLabel = chosenShippingMethodLabel,
          shippingMethodId = shippingMethodId,
          shippingMethod = shippingMethod,
          requiresPickup = requiresPickup!!,
          minPickupHours = minPickupHours,
          shippingInfo = shippingInfo
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      var localConstructor: Constructor<CartDto>? = this.constructorRef
      // The lookup runs only while no constructor is cached. Two threads may both see null and
      // each do the lookup, and the later store replaces the earlier one.
      if (localConstructor == null) {
        // The parameter types are the sixteen CartDto parameters in declaration order, followed by
        // the int mask and the DefaultConstructorMarker of Kotlin's defaults constructor. They
        // must stay in step with the argument order passed to newInstance.
        localConstructor =
            CartDto::class.java.getDeclaredConstructor(List::class.java, Double::class.javaPrimitiveType,
            Double::class.javaPrimitiveType, Double::class.javaPrimitiveType,
            Double::class.javaPrimitiveType, Double::class.javaPrimitiveType, String::class.java,
            List::class.java, Int::class.javaPrimitiveType, String::class.java, String::class.java,
            String::class.java, String::class.java, Boolean::class.javaPrimitiveType,
            Int::class.javaObjectType, CartShippingInfoDto::class.java, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER)
        this.constructorRef = localConstructor
      }
      // mask0 tells the defaults constructor which parameters to replace with CartDto's own
      // default values. Any exception the constructor throws reaches the caller wrapped by
      // reflection.
      return localConstructor.newInstance(
          items,
          subtotal,
          discount,
          shipping,
          tax,
          total,
          currency,
          coupons,
          itemCount,
          chosenShippingMethodId,
          chosenShippingMethodLabel,
          shippingMethodId,
          shippingMethod,
          requiresPickup,
          minPickupHours,
          shippingInfo,
          mask0,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: CartDto?) {
    // This adapter does not accept a null CartDto; wrapping it with nullSafe() lets nulls be
    // written as JSON null.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // Every field is written on each call, in the same order as the options list, using the
    // snake_case JSON names rather than the Kotlin property names.
    writer.name("items")
    listOfCartItemDtoAdapter.toJson(writer, value_.items)
    writer.name("subtotal")
    doubleAdapter.toJson(writer, value_.subtotal)
    writer.name("discount")
    doubleAdapter.toJson(writer, value_.discount)
    writer.name("shipping")
    doubleAdapter.toJson(writer, value_.shipping)
    writer.name("tax")
    doubleAdapter.toJson(writer, value_.tax)
    writer.name("total")
    doubleAdapter.toJson(writer, value_.total)
    writer.name("currency")
    stringAdapter.toJson(writer, value_.currency)
    writer.name("coupons")
    listOfStringAdapter.toJson(writer, value_.coupons)
    writer.name("item_count")
    intAdapter.toJson(writer, value_.itemCount)
    writer.name("chosen_shipping_method_id")
    // The nullable fields are passed through even when null; whether the key then appears with a
    // null value depends on the writer's serializeNulls setting.
    nullableStringAdapter.toJson(writer, value_.chosenShippingMethodId)
    writer.name("chosen_shipping_method_label")
    nullableStringAdapter.toJson(writer, value_.chosenShippingMethodLabel)
    writer.name("shipping_method_id")
    nullableStringAdapter.toJson(writer, value_.shippingMethodId)
    writer.name("shipping_method")
    nullableStringAdapter.toJson(writer, value_.shippingMethod)
    writer.name("requires_pickup")
    booleanAdapter.toJson(writer, value_.requiresPickup)
    writer.name("min_pickup_hours")
    nullableIntAdapter.toJson(writer, value_.minPickupHours)
    writer.name("shipping_info")
    nullableCartShippingInfoDtoAdapter.toJson(writer, value_.shippingInfo)
    writer.endObject()
  }
}
