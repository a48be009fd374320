/*
 * Reads and writes CategoryAncestorDto as a JSON object with id, name and slug keys. id and name
 * are required, and slug falls back to its constructor default when it is absent.
 */
package com.example.data.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CategoryAncestorDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<CategoryAncestorDto>() {
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "slug")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  @Volatile
  private var constructorRef: Constructor<CategoryAncestorDto>? = null

  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("CategoryAncestorDto").append(')') }

  override fun fromJson(reader: JsonReader): CategoryAncestorDto {
    var id: Long? = null
    var name: String? = null
    var slug: String? = null
    // Only slug, the third parameter, has a default, so only its bit 2 (value 4) is ever cleared;
    // a missing id or name is caught separately through missingProperty.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit null for any of the three keys throws at once, while a missing key is
          // detected only after the loop.
          id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        }
        1 -> {
          name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
        }
        2 -> {
          slug = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("slug", "slug", reader)
          mask0 = mask0 and 4.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffffb is -1 with bit 2 cleared, meaning slug was read, so the plain constructor
    // receives every value directly.
    if (mask0 == 0xfffffffb.toInt()) {
      return CategoryAncestorDto(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        name = name ?: throw Util.missingProperty("name", "name", reader),
        slug = slug!!,
      )
    }
    // For {"id":5,"name":"x"}, mask0 stays -1, so this path runs with slug null and bit 2 set, and
    // the defaults constructor substitutes slug's declared default. The lookup result is cached in
    // constructorRef, so reflection runs once per adapter.
    val localConstructor: Constructor<CategoryAncestorDto> = this.constructorRef ?:
        CategoryAncestorDto::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType,
        String::class.java, String::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    return localConstructor.newInstance(
      id ?: throw Util.missingProperty("id", "id", reader),
      name ?: throw Util.missingProperty("name", "name", reader),
      slug,
      mask0,
      null,
    )
  }

  /**
   * A null value throws instead of writing JSON null; all three keys are always written, in the
   * same order as the options table.
   */
  override fun toJson(writer: JsonWriter, value_: CategoryAncestorDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    longAdapter.toJson(writer, value_.id)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("slug")
    stringAdapter.toJson(writer, value_.slug)
    writer.endObject()
  }
}
