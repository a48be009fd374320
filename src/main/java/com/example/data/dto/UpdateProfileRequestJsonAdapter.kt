/*
 * Converts JSON to UpdateProfileRequest and back through Moshi. fromJson reads the seven
 * snake_case keys in any order, skips unknown keys and accepts a JSON null for every field. A
 * bitmask records which keys appeared. That mask decides between the primary constructor and the
 * reflectively found, cached defaults constructor. toJson writes all seven keys in a fixed order
 * whatever their values.
 */
package com.example.data.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UpdateProfileRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<UpdateProfileRequest>() {
  /**
   * The capacity is exact: 21 characters for the prefix, 20 for the type name and 1 for the
   * closing parenthesis, giving 42.
   */
  public override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("UpdateProfileRequest").append(')')
  }

  private val options: JsonReader.Options = JsonReader.Options.of("first_name", "last_name", "phone",
      "postcode", "address", "city", "state")

  /**
   * This single nullable adapter serves all seven fields, so none of them can trigger an
   * unexpected-null error.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "firstName")

  /**
   * The constructor is looked up by reflection on the first call with any missing key and reused
   * afterwards.
   */
  @Volatile
  private var constructorRef: Constructor<UpdateProfileRequest>? = null

  public override fun fromJson(reader: JsonReader): UpdateProfileRequest {
    var firstName: String? = null
    var lastName: String? = null
    var phone: String? = null
    var postcode: String? = null
    var address: String? = null
    var city: String? = null
    var state: String? = null
    // Each cleared bit marks a property that was present in the JSON.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          firstName = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x1.inv()
        }
        1 -> {
          lastName = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x2.inv()
        }
        2 -> {
          phone = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x4.inv()
        }
        3 -> {
          postcode = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x8.inv()
        }
        4 -> {
          address = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x10.inv()
        }
        5 -> {
          city = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x20.inv()
        }
        6 -> {
          state = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x40.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The value -128 means all seven low bits are cleared. Example: {"first_name":"A","city":"B"}
    // clears bits 0 and 5, which leaves -34, so the defaults branch runs. An empty object leaves
    // mask0 at -1.
    if (mask0 == -128) {
      // Every property was present, so the primary constructor can be used directly.
      return UpdateProfileRequest(
        firstName = firstName,
        lastName = lastName,
        phone = phone,
        postcode = postcode,
        address = address,
        city = city,
        state = state,
      )
    } else {
      // Missing properties take their defaults through the synthetic defaults constructor.
      val localConstructor: Constructor<UpdateProfileRequest> = this.constructorRef
          ?: UpdateProfileRequest::class.java.getDeclaredConstructor(String::class.java,
              String::class.java, String::class.java, String::class.java, String::class.java,
              String::class.java, String::class.java, Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Since every default is null, an absent key and an explicit JSON null produce the same
      // field value. The trailing null fills the marker slot.
      return localConstructor.newInstance(
        firstName,
        lastName,
        phone,
        postcode,
        address,
        city,
        state,
        mask0,
        null,
      )
    }
  }

  /**
   * Every key is written, including those whose values are null, and a null value_ throws unless
   * the adapter is wrapped with nullSafe().
   */
  public override fun toJson(writer: JsonWriter, value_: UpdateProfileRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("first_name")
    nullableStringAdapter.toJson(writer, value_.firstName)
    writer.name("last_name")
    nullableStringAdapter.toJson(writer, value_.lastName)
    writer.name("phone")
    nullableStringAdapter.toJson(writer, value_.phone)
    writer.name("postcode")
    nullableStringAdapter.toJson(writer, value_.postcode)
    writer.name("address")
    nullableStringAdapter.toJson(writer, value_.address)
    writer.name("city")
    nullableStringAdapter.toJson(writer, value_.city)
    writer.name("state")
    nullableStringAdapter.toJson(writer, value_.state)
    writer.endObject()
  }
}
