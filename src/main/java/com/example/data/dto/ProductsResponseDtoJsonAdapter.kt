/*
 * Reads and writes ProductsResponseDto as a JSON object with a products array and four integer
 * paging fields. fromJson clears one mask0 bit for each recognised key. If all five keys were
 * present, it calls the constructor directly. Otherwise it reflectively calls the default-argument
 * constructor with the mask, so each missing key takes the value declared in ProductsResponseDto.
 * Nulls are rejected for every key.
 */
package com.example.data.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class ProductsResponseDtoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ProductsResponseDto>() {
  /**
   * Index order here drives the selectName results, the when branches and the mask bits, so all
   * three must stay aligned.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("products", "page", "per_page",
      "total", "total_pages")

  /**
   * Built from a parameterized List<ProductDto> type, so each element goes through the adapter
   * moshi resolves for ProductDto.
   */
  private val listOfProductDtoAdapter: JsonAdapter<List<ProductDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ProductDto::class.java), emptySet(),
      "products")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "page")

  public override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("ProductsResponseDto").append(')') }

  @Volatile
  private var constructorRef: Constructor<ProductsResponseDto>? = null

  public override fun fromJson(reader: JsonReader): ProductsResponseDto {
    var products: List<ProductDto>? = null
    // These zeros are overwritten when a key is read, and the constructor ignores them when the
    // key is absent.
    var page: Int? = 0
    var perPage: Int? = 0
    var total: Int? = 0
    var totalPages: Int? = 0
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // An explicit null for products throws rather than becoming the empty-list default.
          products = listOfProductDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("products",
              "products", reader)

          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          page = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("page", "page", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          perPage = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("perPage", "per_page",
              reader)

          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          total = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("total", "total", reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          totalPages = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("totalPages",
              "total_pages", reader)

          mask0 = mask0 and 0xffffffef.toInt()
        }
        else -> {}
      }
    }
    reader.endObject()
    // 0xffffffe0 means bits 0 to 4 are cleared, so all five keys were read. Example:
    // {"products":[]} alone leaves mask0 at 0xfffffffe, so page, perPage, total and totalPages
    // become 1, 20, 0 and 1.
    return if (mask0 == 0xffffffe0.toInt()) {
      ProductsResponseDto(
        products = products!!,
        page = page!!,
        perPage = perPage!!,
        total = total!!,
        totalPages = totalPages!!
      )
    } else {
      // List::class.java is the erased parameter type of the constructor, so it matches whatever
      // element type the list holds.
      val localConstructor: Constructor<ProductsResponseDto> = this.constructorRef ?:
          ProductsResponseDto::class.java.getDeclaredConstructor(List::class.java,
          Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it
        }
      localConstructor.newInstance(
        products,
        page,
        perPage,
        total,
        totalPages,
        mask0,
        null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: ProductsResponseDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("products")
    listOfProductDtoAdapter.toJson(writer, value_.products)
    writer.name("page")
    intAdapter.toJson(writer, value_.page)
    writer.name("per_page")
    intAdapter.toJson(writer, value_.perPage)
    writer.name("total")
    intAdapter.toJson(writer, value_.total)
    writer.name("total_pages")
    intAdapter.toJson(writer, value_.totalPages)
    writer.endObject()
  }
}
