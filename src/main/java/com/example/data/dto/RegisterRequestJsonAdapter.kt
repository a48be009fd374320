/*
 * Converts RegisterRequest to and from a JSON object whose name fields use snake_case keys.
 * fromJson reads keys in any order into locals and insists on the three non-null strings. It
 * records in a bitmask which of the seven nullable fields appeared, and that mask picks either the
 * plain constructor or a defaulting constructor found by reflection and cached in constructorRef.
 * toJson writes all ten keys back in a fixed order.
 */
package com.example.data.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RegisterRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RegisterRequest>() {
  /**
   * The position of each name here is the value selectName returns, so the numbered when branches
   * below depend on this order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("username", "email", "password",
      "first_name", "last_name", "phone", "postcode", "address", "city", "state")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "username")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "firstName")

  @Volatile
  private var constructorRef: Constructor<RegisterRequest>? = null

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("RegisterRequest").append(')') }

  override fun fromJson(reader: JsonReader): RegisterRequest {
    var username: String? = null
    var email: String? = null
    var password: String? = null
    var firstName: String? = null
    var lastName: String? = null
    var phone: String? = null
    var postcode: String? = null
    var address: String? = null
    var city: String? = null
    var state: String? = null
    // Every bit starts set, and each optional field read clears bit (1 shl its parameter index);
    // for example, first_name at index 3 ANDs with -9, which clears 8. A JSON null still clears
    // the bit, so an explicit null is passed on rather than replaced by a default.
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
          // A null value for a required string fails here at once, while a key that never appears
          // is caught only after endObject.
          username = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("username",
              "username", reader)
        }
        1 -> {
          email = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("email", "email",
              reader)
        }
        2 -> {
          password = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("password",
              "password", reader)
        }
        3 -> {
          firstName = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and -9
        }
        4 -> {
          lastName = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and -17
        }
        5 -> {
          phone = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and -33
        }
        6 -> {
          postcode = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and -65
        }
        7 -> {
          address = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and -129
        }
        8 -> {
          city = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and -257
        }
        9 -> {
          state = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and -513
        }
        else -> {
        }
      }
    }
    reader.endObject()
    // -1017 is -1 with bits 3 through 9 cleared (8+16+…+512 = 1016), meaning all seven optional
    // keys were present and no defaults are needed. If only first_name and city arrive, mask0 is
    // -265 and the else branch runs.
    if (mask0 == -1017) {
      return RegisterRequest(
        username = username ?: throw Util.missingProperty("username", "username", reader),
        email = email ?: throw Util.missingProperty("email", "email", reader),
        password = password ?: throw Util.missingProperty("password", "password", reader),
        firstName = firstName,
        lastName = lastName,
        phone = phone,
        postcode = postcode,
        address = address,
        city = city,
        state = state
      )
    } else {
      // Kotlin's defaulting constructor takes the ten values, the mask and a marker. It is looked
      // up on first need and stored, and concurrent first calls may each look it up and store the
      // same constructor.
      val localConstructor: Constructor<RegisterRequest> = this.constructorRef ?:
          RegisterRequest::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      // Parameters whose bit is still set in mask0 get their declared default instead of the value
      // passed here.
      return localConstructor.newInstance(
          username ?: throw Util.missingProperty("username", "username", reader),
          email ?: throw Util.missingProperty("email", "email", reader),
          password ?: throw Util.missingProperty("password", "password", reader),
          firstName,
          lastName,
          phone,
          postcode,
          address,
          city,
          state,
          mask0,
          null /* DefaultConstructorMarker */
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: RegisterRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Keys for nullable fields are written even when the value is null, and the writer's null
    // setting decides whether such a key survives.
    writer.beginObject()
    writer.name("username")
    stringAdapter.toJson(writer, value_.username)
    writer.name("email")
    stringAdapter.toJson(writer, value_.email)
    writer.name("password")
    stringAdapter.toJson(writer, value_.password)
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
