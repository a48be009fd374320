/*
 * Converts AddressDto to and from a JSON object whose snake_case keys map to its eleven
 * properties. Reading matches each key against a prebuilt options table, rejects nulls for every
 * property except email, and records in a bitmask which properties were seen. If all eleven were
 * seen, it calls the constructor directly; otherwise it calls a cached defaults constructor that
 * fills in the missing ones. Writing emits all eleven keys in a fixed order. When a property is
 * added or removed, the options index, the when branches, the mask bits and the reflective
 * constructor signature must all be changed together.
 */
package com.example.data.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class AddressDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<AddressDto>() {
  /**
   * The index order is the contract with fromJson: first_name is 0 and company is 10, and each
   * index owns mask bit 1 shl index.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("first_name", "last_name", "email",
      "address_1", "address_2", "city", "state", "postcode", "country", "phone", "company")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "firstName")

  /**
   * Only email goes through this adapter; for every other property, a JSON null read via
   * stringAdapter is turned into an exception.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "email")

  /**
   * This lazily filled cache holds the defaults constructor. It is volatile so that a lookup done
   * on one thread is seen by others; if two threads race, the lookup simply runs twice.
   */
  @Volatile
  private var constructorRef: Constructor<AddressDto>? = null

  /**
   * The capacity of 32 is exactly the length of the resulting text,
   * GeneratedJsonAdapter(AddressDto).
   */
  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("AddressDto").append(')') }

  override fun fromJson(reader: JsonReader): AddressDto {
    var firstName: String? = null
    var lastName: String? = null
    var email: String? = null
    var address1: String? = null
    var address2: String? = null
    var city: String? = null
    var state: String? = null
    var postcode: String? = null
    var country: String? = null
    var phone: String? = null
    var company: String? = null
    // All 32 bits start set, and each key read clears its own bit, so a bit still set means that
    // property was absent and should take its default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // A repeated key overwrites the earlier value; its bit is already clear, so the mask is
      // unaffected.
      when (reader.selectName(options)) {
        0 -> {
          firstName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("firstName",
              "first_name", reader)
          mask0 = mask0 and 0x1.inv()
        }
        1 -> {
          lastName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lastName",
              "last_name", reader)
          mask0 = mask0 and 0x2.inv()
        }
        2 -> {
          // A JSON null is accepted here and still clears bit 2, so an explicit null is kept
          // rather than replaced by a default.
          email = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x4.inv()
        }
        3 -> {
          address1 = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("address1",
              "address_1", reader)
          mask0 = mask0 and 0x8.inv()
        }
        4 -> {
          address2 = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("address2",
              "address_2", reader)
          mask0 = mask0 and 0x10.inv()
        }
        5 -> {
          city = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("city", "city", reader)
          mask0 = mask0 and 0x20.inv()
        }
        6 -> {
          state = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("state", "state",
              reader)
          mask0 = mask0 and 0x40.inv()
        }
        7 -> {
          postcode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("postcode",
              "postcode", reader)
          mask0 = mask0 and 0x80.inv()
        }
        8 -> {
          country = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("country", "country",
              reader)
          mask0 = mask0 and 0x100.inv()
        }
        9 -> {
          phone = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("phone", "phone",
              reader)
          mask0 = mask0 and 0x200.inv()
        }
        10 -> {
          company = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("company",
              "company", reader)
          mask0 = mask0 and 0x400.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // The value must be skipped as well, or the next selectName would read it as a key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Clearing bits 0 to 10 of -1 gives 0xFFFFF800, so equality means all eleven keys were read
    // and the casts below hold. For example, an object with only first_name and last_name leaves
    // 0xFFFFFFFC and takes the reflective branch.
    if (mask0 == 0xfffff800.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return AddressDto(
        firstName = firstName as String,
        lastName = lastName as String,
        email = email,
        address1 = address1 as String,
        address2 = address2 as String,
        city = city as String,
        state = state as String,
        postcode = postcode as String,
        country = country as String,
        phone = phone as String,
        company = company as String
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<AddressDto> = this.constructorRef ?:
          AddressDto::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef =
          it }
      // The arguments are the eleven properties in declaration order, then the mask telling the
      // constructor which defaults to apply, then a null marker. Absent properties are passed as
      // null and replaced by their defaults.
      return localConstructor.newInstance(
          firstName,
          lastName,
          email,
          address1,
          address2,
          city,
          state,
          postcode,
          country,
          phone,
          company,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, `value`: AddressDto?) {
    if (`value` == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("first_name")
    stringAdapter.toJson(writer, `value`.firstName)
    writer.name("last_name")
    stringAdapter.toJson(writer, `value`.lastName)
    writer.name("email")
    // A null email is written through the nullable adapter as a JSON null; whether the key appears
    // in the output depends on the writer's serializeNulls setting.
    nullableStringAdapter.toJson(writer, `value`.email)
    writer.name("address_1")
    stringAdapter.toJson(writer, `value`.address1)
    writer.name("address_2")
    stringAdapter.toJson(writer, `value`.address2)
    writer.name("city")
    stringAdapter.toJson(writer, `value`.city)
    writer.name("state")
    stringAdapter.toJson(writer, `value`.state)
    writer.name("postcode")
    stringAdapter.toJson(writer, `value`.postcode)
    writer.name("country")
    stringAdapter.toJson(writer, `value`.country)
    writer.name("phone")
    stringAdapter.toJson(writer, `value`.phone)
    writer.name("company")
    stringAdapter.toJson(writer, `value`.company)
    writer.endObject()
  }
}
