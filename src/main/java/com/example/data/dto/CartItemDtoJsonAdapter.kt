/*
 * Turns a JSON cart item object into a CartItemDto and back, using Moshi adapters for each field
 * type. Reading walks the object once, stores each recognised value in a local and clears one bit
 * of mask0 for every optional field it sees. The mask then picks the path: the plain constructor
 * when every optional field arrived, or a reflected default-filling constructor otherwise. Writing
 * emits all fourteen fields in a fixed order under their snake_case names.
 */
package com.example.data.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CartItemDtoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<CartItemDto>() {
  /**
   * selectName returns the position of a name in this list, so the order here must match the
   * branch numbers in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("key", "product_id",
      "variation_id", "name", "quantity", "price", "subtotal", "total", "image", "attributes",
      "in_stock", "category_ids", "categories", "requires_pickup")

  /**
   * Each adapter serves every field of its type: stringAdapter reads key and name, longAdapter
   * reads both ids, doubleAdapter reads the three money fields, and booleanAdapter reads both
   * flags.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "key")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
      "productId")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "quantity")

  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(),
      "price")

  /**
   * Unlike stringAdapter, whose null result is turned into an error, a null from this adapter is
   * kept as the image value.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "image")

  private val mapOfStringStringAdapter: JsonAdapter<Map<String, String>> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      String::class.java), emptySet(), "attributes")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "inStock")

  private val listOfLongAdapter: JsonAdapter<List<Long>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Long::class.javaObjectType),
      emptySet(), "categoryIds")

  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "categories")

  /**
   * Filled on the first object that lacks an optional field and reused afterwards, so the
   * reflective lookup normally runs once.
   */
  @Volatile
  private var constructorRef: Constructor<CartItemDto>? = null

  /**
   * The capacity 33 is the exact length of the text built here: 21 + 11 + 1 characters.
   */
  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("CartItemDto").append(')')
    }

  /**
   * Primitive locals start at placeholder zeros; these are only passed on when their mask bit is
   * still set, and then the constructor replaces them with the declared defaults.
   */
  override fun fromJson(reader: JsonReader): CartItemDto {
    var key: String? = null
    var productId: Long? = null
    var variationId: Long = 0L
    var name: String? = null
    var quantity: Int = 0
    var price: Double = 0.0
    var subtotal: Double = 0.0
    var total: Double = 0.0
    var image: String? = null
    var attributes: Map<String, String>? = null
    var inStock: Boolean = false
    var categoryIds: List<Long>? = null
    var categories: List<String>? = null
    var requiresPickup: Boolean = false
    // Starts with every bit set; the bit for a field is 1 shl its parameter position, so
    // variation_id at position 2 clears 0x4 and requires_pickup at position 13 clears 0x2000.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // Returns -1 for a name not in options.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Both the name and its whole value are consumed, so unknown keys with nested objects do
          // not upset the loop.
          reader.skipValue()
        }
        0 -> {
          // A key present as JSON null fails here with unexpectedNull, while a key that never
          // appears fails later with missingProperty.
          key = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("key", "key", reader)
        }
        1 -> {
          // productId and key have no mask bit, because they have no default and must be present.
          productId = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("productId",
              "product_id", reader)
        }
        2 -> {
          variationId = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("variationId",
              "variation_id", reader)
          mask0 = mask0 and 0x4.inv()
        }
        3 -> {
          name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
          mask0 = mask0 and 0x8.inv()
        }
        4 -> {
          quantity = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("quantity",
              "quantity", reader)
          mask0 = mask0 and 0x10.inv()
        }
        5 -> {
          price = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("price", "price",
              reader)
          mask0 = mask0 and 0x20.inv()
        }
        6 -> {
          subtotal = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("subtotal",
              "subtotal", reader)
          mask0 = mask0 and 0x40.inv()
        }
        7 -> {
          total = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("total", "total",
              reader)
          mask0 = mask0 and 0x80.inv()
        }
        8 -> {
          // An explicit JSON null still clears the bit, so it overrides any default image rather
          // than falling back to it.
          image = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x100.inv()
        }
        9 -> {
          attributes = mapOfStringStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "attributes", "attributes", reader)
          mask0 = mask0 and 0x200.inv()
        }
        10 -> {
          inStock = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("inStock",
              "in_stock", reader)
          mask0 = mask0 and 0x400.inv()
        }
        11 -> {
          categoryIds = listOfLongAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "categoryIds", "category_ids", reader)
          mask0 = mask0 and 0x800.inv()
        }
        12 -> {
          categories = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "categories", "categories", reader)
          mask0 = mask0 and 0x1000.inv()
        }
        13 -> {
          requiresPickup = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "requiresPickup", "requires_pickup", reader)
          mask0 = mask0 and 0x2000.inv()
        }
        else -> {
        }
      }
    }
    // 0x3ffc covers bits 2 to 13, so mask0 equals its inverse only when all twelve optional fields
    // were read; reading only key, product_id and quantity leaves mask0 as -1 with just 0x10
    // cleared, which takes the else branch.
    reader.endObject()
    // All optional properties were present, so the primary constructor can be used directly.
    if (mask0 == 0x3ffc.inv()) {
      // The !! calls hold here because each of those fields clears its bit only after a non-null
      // read.
      return CartItemDto(
        key = key ?: throw Util.missingProperty("key", "key", reader),
        productId = productId ?: throw Util.missingProperty("productId", "product_id", reader),
        variationId = variationId,
        name = name!!,
        quantity = quantity,
        price = price,
        subtotal = subtotal,
        total = total,
        image = image,
        attributes = attributes!!,
        inStock = inStock,
        categoryIds = categoryIds!!,
        categories = categories!!,
        requiresPickup = requiresPickup
      )
    } else {
      // The parameter types must list CartItemDto's fourteen properties in declaration order,
      // followed by the Int mask and the marker type.
      val localConstructor: Constructor<CartItemDto> = this.constructorRef ?:
          CartItemDto::class.java.getDeclaredConstructor(String::class.java,
          Long::class.java, Long::class.java, String::class.java, Int::class.java, Double::class.java,
          Double::class.java, Double::class.java, String::class.java, Map::class.java,
          Boolean::class.java, List::class.java, List::class.java, Boolean::class.java,
          Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // mask0 tells this constructor which parameters still carry placeholders and need their
      // defaults; the trailing null fills the marker slot.
      return localConstructor.newInstance(
          key ?: throw Util.missingProperty("key", "key", reader),
          productId ?: throw Util.missingProperty("productId", "product_id", reader),
          variationId,
          name,
          quantity,
          price,
          subtotal,
          total,
          image,
          attributes,
          inStock,
          categoryIds,
          categories,
          requiresPickup,
          mask0,
          null
      )
    }
  }

  /**
   * A null value is refused here; callers that must write null wrap this adapter with nullSafe().
   */
  override fun toJson(writer: JsonWriter, value_: CartItemDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("key")
    stringAdapter.toJson(writer, value_.key)
    writer.name("product_id")
    longAdapter.toJson(writer, value_.productId)
    writer.name("variation_id")
    longAdapter.toJson(writer, value_.variationId)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("quantity")
    intAdapter.toJson(writer, value_.quantity)
    writer.name("price")
    doubleAdapter.toJson(writer, value_.price)
    writer.name("subtotal")
    doubleAdapter.toJson(writer, value_.subtotal)
    writer.name("total")
    doubleAdapter.toJson(writer, value_.total)
    writer.name("image")
    nullableStringAdapter.toJson(writer, value_.image)
    writer.name("attributes")
    mapOfStringStringAdapter.toJson(writer, value_.attributes)
    writer.name("in_stock")
    booleanAdapter.toJson(writer, value_.inStock)
    writer.name("category_ids")
    listOfLongAdapter.toJson(writer, value_.categoryIds)
    writer.name("categories")
    listOfStringAdapter.toJson(writer, value_.categories)
    writer.name("requires_pickup")
    booleanAdapter.toJson(writer, value_.requiresPickup)
    writer.endObject()
  }
}
