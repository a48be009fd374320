/*
 * Converts CategoryDto to and from JSON with Moshi's streaming reader and writer, passing each
 * field to a per-type delegate adapter built once from the Moshi instance. fromJson collects
 * fields into local variables in whatever order the keys arrive and records in a bit mask which
 * defaulted fields were seen. It then calls either the primary constructor or, when some defaulted
 * field was absent, the Kotlin synthetic defaults constructor through cached reflection. toJson
 * writes each property under its snake_case key in declaration order, and nested children lists
 * are read and written through adapters obtained from Moshi.
 */
package com.example.data.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CategoryDtoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<CategoryDto>() {
  /**
   * The position of each key here is the index that selectName returns, and the when branches in
   * fromJson match on those indices, so inserting a key means renumbering the branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "slug", "count",
      "parent", "level", "path", "path_ids", "image", "has_children", "count_with_children",
      "children", "description", "banner", "ancestors")

  /**
   * Delegates are requested by Java type, so one instance serves every field of that type; the
   * trailing name is only the field name Moshi uses in error messages.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "count")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "path")

  private val listOfLongAdapter: JsonAdapter<List<Long>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Long::class.javaObjectType),
      emptySet(), "pathIds")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "hasChildren")

  /**
   * This uses the boxed Int type, unlike intAdapter, so a JSON null reads as null instead of
   * failing.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "countWithChildren")

  private val listOfCategoryDtoAdapter: JsonAdapter<List<CategoryDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, CategoryDto::class.java),
      emptySet(), "children")

  private val listOfCategoryAncestorDtoAdapter: JsonAdapter<List<com.example.data.dto.CategoryAncestorDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, CategoryAncestorDto::class.java),
      emptySet(), "ancestors")

  /**
   * The synthetic defaults constructor is looked up on first need and reused; Volatile makes the
   * stored reference visible to other threads, and concurrent first calls at worst each look it up
   * and store an equivalent constructor.
   */
  @Volatile
  private var constructorRef: Constructor<CategoryDto>? = null

  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("CategoryDto").append(')')
  }

  public override fun fromJson(reader: JsonReader): CategoryDto {
    var id: Long? = null
    var name: String? = null
    var slug: String? = null
    // Defaulted primitives start at their Kotlin defaults so the defaults-constructor call can
    // pass non-null values even when the key is absent; the still-set mask bit then makes the
    // constructor use its own default anyway.
    var count: Int? = 0
    var parent: Long? = 0L
    var level: Int? = 0
    var path: String? = null
    var pathIds: List<Long>? = null
    var image: String? = null
    var hasChildren: Boolean? = false
    var countWithChildren: Int? = null
    var children: List<CategoryDto>? = null
    var description: String? = null
    var banner: String? = null
    var ancestors: List<com.example.data.dto.CategoryAncestorDto>? = null
    // All bits set means every parameter takes its default; each defaulted field that arrives
    // clears the bit whose index is its constructor position.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        // id, name and slug have no default, so they touch no mask bit; a JSON null fails here,
        // while an absent key fails only after the object ends. A repeated key simply overwrites
        // the earlier value.
        0 -> id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
            reader)
        2 -> slug = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("slug", "slug",
            reader)
        3 -> {
          count = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("count", "count", reader)
          // count is constructor parameter 3, so 0xfffffff7 clears bit 3; the following branches
          // clear bits 4 through 14 the same way.
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          parent = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("parent", "parent",
              reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          level = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("level", "level", reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          // For a nullable field an explicit null is accepted and still clears the bit, so null
          // replaces the default rather than being treated as absent.
          path = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          pathIds = listOfLongAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pathIds",
              "path_ids", reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          image = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          hasChildren = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hasChildren",
              "has_children", reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        10 -> {
          countWithChildren = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffbff.toInt()
        }
        11 -> {
          children = listOfCategoryDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("children",
              "children", reader)
          mask0 = mask0 and 0xfffff7ff.toInt()
        }
        12 -> {
          description = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffefff.toInt()
        }
        13 -> {
          banner = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffdfff.toInt()
        }
        14 -> {
          ancestors = listOfCategoryAncestorDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ancestors",
              "ancestors", reader)
          mask0 = mask0 and 0xffffbfff.toInt()
        }
        else -> {
        }
      }
    }
    reader.endObject()
    // Clearing bits 3 to 14 from -1 gives 0xffff8007, meaning all twelve defaulted fields were
    // present and the !! casts cannot fail. If, say, only children was missing, bit 11 stays set
    // and the else branch runs.
    if (mask0 == 0xffff8007.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return CategoryDto(
          id = id ?: throw Util.missingProperty("id", "id", reader),
          name = name ?: throw Util.missingProperty("name", "name", reader),
          slug = slug ?: throw Util.missingProperty("slug", "slug", reader),
          count = count!!,
          parent = parent!!,
          level = level!!,
          path = path,
          pathIds = pathIds!!,
          image = image,
          hasChildren = hasChildren!!,
          countWithChildren = countWithChildren,
          children = children!!,
          description = description,
          banner = banner,
          ancestors = ancestors!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<CategoryDto> = this.constructorRef ?:
          CategoryDto::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType,
          String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Long::class.javaPrimitiveType, Int::class.javaPrimitiveType, String::class.java,
          List::class.java, String::class.java, Boolean::class.javaPrimitiveType,
          Int::class.javaObjectType, List::class.java, String::class.java,
          String::class.java, List::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The mask goes in as the extra int argument; each set bit makes the synthetic constructor
      // substitute the declared default, for example emptyList() for a children value still null,
      // ignoring the passed value.
      return localConstructor.newInstance(
          id ?: throw Util.missingProperty("id", "id", reader),
          name ?: throw Util.missingProperty("name", "name", reader),
          slug ?: throw Util.missingProperty("slug", "slug", reader),
          count,
          parent,
          level,
          path,
          pathIds,
          image,
          hasChildren,
          countWithChildren,
          children,
          description,
          banner,
          ancestors,
          mask0,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: CategoryDto?) {
    if (value_ == null) {
      // A null top-level value is rejected rather than written; callers that need null output must
      // wrap the adapter with nullSafe(), as the message says.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Each property is handed to its adapter under the same key fromJson reads, defaults included,
    // so this adapter can parse the output back; whether a null value appears in the output is
    // left to the writer's settings.
    writer.beginObject()
    writer.name("id")
    longAdapter.toJson(writer, value_.id)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("slug")
    stringAdapter.toJson(writer, value_.slug)
    writer.name("count")
    intAdapter.toJson(writer, value_.count)
    writer.name("parent")
    longAdapter.toJson(writer, value_.parent)
    writer.name("level")
    intAdapter.toJson(writer, value_.level)
    writer.name("path")
    nullableStringAdapter.toJson(writer, value_.path)
    writer.name("path_ids")
    listOfLongAdapter.toJson(writer, value_.pathIds)
    writer.name("image")
    nullableStringAdapter.toJson(writer, value_.image)
    writer.name("has_children")
    booleanAdapter.toJson(writer, value_.hasChildren)
    writer.name("count_with_children")
    nullableIntAdapter.toJson(writer, value_.countWithChildren)
    writer.name("children")
    listOfCategoryDtoAdapter.toJson(writer, value_.children)
    writer.name("description")
    nullableStringAdapter.toJson(writer, value_.description)
    writer.name("banner")
    nullableStringAdapter.toJson(writer, value_.banner)
    writer.name("ancestors")
    listOfCategoryAncestorDtoAdapter.toJson(writer, value_.ancestors)
    writer.endObject()
  }
}
