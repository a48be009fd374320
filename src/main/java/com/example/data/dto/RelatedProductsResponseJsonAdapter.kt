/*
 * Reads and writes RelatedProductsResponse as a JSON object with related, upsells and cross_sells
 * arrays, all handled by one shared adapter for List<ProductDto>. fromJson tracks in a bitmask
 * which arrays appeared. With all three present it calls the constructor directly; otherwise it
 * uses Kotlin's defaulting constructor, found by reflection once and cached, so absent arrays
 * become empty lists. toJson always writes all three keys in that order.
 */
package com.example.data.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RelatedProductsResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RelatedProductsResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("related", "upsells",
      "cross_sells")

  private val listOfProductDtoAdapter: JsonAdapter<List<ProductDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ProductDto::class.java), emptySet(),
      "related")

  @Volatile
  private var constructorRef: Constructor<RelatedProductsResponse>? = null

  override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("RelatedProductsResponse").append(')') }

  override fun fromJson(reader: JsonReader): RelatedProductsResponse {
    var related: List<ProductDto>? = null
    var upsells: List<ProductDto>? = null
    var crossSells: List<ProductDto>? = null
    // Bits 0, 1 and 2 stand for related, upsells and cross_sells, and each is cleared when its key
    // is read. Unknown keys leave the mask alone.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // An explicit null array throws instead of falling back to the empty default, so only a
          // missing key gets the default.
          related = listOfProductDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("related",
              "related", reader)
          mask0 = mask0 and -2
        }
        1 -> {
          upsells = listOfProductDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("upsells",
              "upsells", reader)
          mask0 = mask0 and -3
        }
        2 -> {
          crossSells = listOfProductDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "crossSells", "cross_sells", reader)
          mask0 = mask0 and -5
        }
        else -> {
        }
      }
    }
    reader.endObject()
    // -8 means bits 0–2 are all clear, so every local is non-null and the unchecked casts hold.
    // With only related present, mask0 is -2, bits 1 and 2 stay set, and upsells and crossSells
    // take their emptyList() defaults.
    if (mask0 == -8) {
      @Suppress("UNCHECKED_CAST")
      return RelatedProductsResponse(
        related = related as List<ProductDto>,
        upsells = upsells as List<ProductDto>,
        crossSells = crossSells as List<ProductDto>
      )
    } else {
      val localConstructor: Constructor<RelatedProductsResponse> = this.constructorRef ?:
          RelatedProductsResponse::class.java.getDeclaredConstructor(List::class.java,
          List::class.java, List::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      // Locals for missing keys are still null here; the set mask bits tell the constructor to
      // ignore them.
      return localConstructor.newInstance(
          related,
          upsells,
          crossSells,
          mask0,
          null /* DefaultConstructorMarker */
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: RelatedProductsResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("related")
    listOfProductDtoAdapter.toJson(writer, value_.related)
    writer.name("upsells")
    listOfProductDtoAdapter.toJson(writer, value_.upsells)
    writer.name("cross_sells")
    listOfProductDtoAdapter.toJson(writer, value_.crossSells)
    writer.endObject()
  }
}
