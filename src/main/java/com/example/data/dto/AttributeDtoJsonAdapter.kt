/*
 * Converts AttributeDto to and from JSON. fromJson tracks in a bitmask which of the five defaulted
 * properties appeared. The name property has no default, so its absence throws missingProperty on
 * either path. When all five defaulted keys appear, the constructor is called directly; otherwise
 * a cached defaults constructor fills in the missing ones. toJson writes all six keys in
 * declaration order.
 */
package com.example.data.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class AttributeDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<AttributeDto>() {
  private val options: JsonReader.Options = JsonReader.Options.of("name", "label", "options",
      "visible", "variation", "position")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  /**
   * The element type comes from the parameterized List type, so each option is read by whatever
   * adapter the Moshi instance supplies for AttributeOptionDto.
   */
  private val listOfAttributeOptionDtoAdapter: JsonAdapter<List<AttributeOptionDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, AttributeOptionDto::class.java),
      emptySet(), "options")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "visible")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "position")

  @Volatile
  private var constructorRef: Constructor<AttributeDto>? = null

  /**
   * The capacity of 34 equals the length of GeneratedJsonAdapter(AttributeDto).
   */
  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("AttributeDto").append(')') }

  override fun fromJson(reader: JsonReader): AttributeDto {
    var name: String? = null
    var label: String? = null
    var options: List<AttributeOptionDto>? = null
    // These are non-null placeholders, because the reflective call unboxes them into primitives.
    // Their values are ignored when the mask asks for the default; for example, visible's default
    // of true wins over this false.
    var visible: Boolean? = false
    var variation: Boolean? = false
    var position: Int? = 0
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // The key table is reached through this, because the local options variable shadows the
      // property.
      when (reader.selectName(this.options)) {
        // Reading name clears no mask bit, because name has no default value.
        0 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
            reader)
        1 -> {
          label = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("label", "label",
              reader)
          mask0 = mask0 and 0x2.inv()
        }
        2 -> {
          options = listOfAttributeOptionDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("options_", "options", reader)
          mask0 = mask0 and 0x4.inv()
        }
        3 -> {
          visible = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("visible",
              "visible", reader)
          mask0 = mask0 and 0x8.inv()
        }
        4 -> {
          variation = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("variation",
              "variation", reader)
          mask0 = mask0 and 0x10.inv()
        }
        5 -> {
          position = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("position",
              "position", reader)
          mask0 = mask0 and 0x20.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Clearing bits 1 to 5 of -1 gives 0xFFFFFFC1; bit 0 stays set because name never clears it.
    // For example, {"name":"Size","options":[]} leaves 0xFFFFFFFB and goes to the reflective
    // branch, where label, visible, variation and position get "", true, false and 0.
    if (mask0 == 0xffffffc1.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return AttributeDto(
        name = name ?: throw Util.missingProperty("name", "name", reader),
        label = label as String,
        options = options as List<AttributeOptionDto>,
        visible = visible!!,
        variation = variation!!,
        position = position!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<AttributeDto> = this.constructorRef ?:
          AttributeDto::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          List::class.java, Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
          Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef =
          it }
      // The mask follows the six properties and comes before the null marker, matching the
      // constructor signature looked up above. A missing name is checked here too, since this
      // branch can also be reached without one.
      return localConstructor.newInstance(
          name ?: throw Util.missingProperty("name", "name", reader),
          label,
          options,
          visible,
          variation,
          position,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, `value`: AttributeDto?) {
    if (`value` == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    stringAdapter.toJson(writer, `value`.name)
    writer.name("label")
    stringAdapter.toJson(writer, `value`.label)
    writer.name("options")
    listOfAttributeOptionDtoAdapter.toJson(writer, `value`.options)
    writer.name("visible")
    booleanAdapter.toJson(writer, `value`.visible)
    writer.name("variation")
    booleanAdapter.toJson(writer, `value`.variation)
    writer.name("position")
    intAdapter.toJson(writer, `value`.position)
    writer.endObject()
  }
}
