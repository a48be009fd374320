/*
 * Converts between JSON objects and UserDto values with Moshi, mapping 24 JSON keys, several in
 * snake_case, to the constructor's parameters. fromJson matches each key against a fixed options
 * table, decodes its value with one of five delegate adapters and clears that key's bit in a mask.
 * After the object closes, it calls the constructor directly when every key was seen, or else a
 * cached reflective defaults constructor driven by the mask. toJson writes all 24 keys back in the
 * same order. The only state kept between calls is that cached constructor.
 */
package com.example.data.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.lang.reflect.Type

/**
 * Delegate adapters are fetched once from the supplied Moshi instance here, so one instance is
 * meant to be built once and reused for every UserDto conversion.
 */
public class UserDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<UserDto>() {
  /**
   * Each name's position is the index selectName returns, and fromJson's branches and mask bits
   * depend on it: index 0 is id and index 23 is billing_email, so reordering or inserting a name
   * without renumbering both sends values into the wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "username", "email", "name",
      "display_name", "first_name", "last_name", "roles", "avatar", "phone", "postcode", "address",
      "city", "state", "billing", "shipping", "billing_address_1", "billing_address_2",
      "billing_country", "billing_state", "billing_city", "billing_postcode", "billing_phone",
      "billing_email")

  /**
   * Uses the primitive long type, so decoded values are never null; the trailing string only
   * labels the property in error reports.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "id")

  /**
   * Shared by the five required string keys; the "username" label applies to all of them, while
   * fromJson passes each key's own names to unexpectedNull.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "username")

  /**
   * Shared by every optional string key, so an explicit JSON null is stored as null instead of
   * failing.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "name")

  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "roles")

  /**
   * Serves both the billing and the shipping objects.
   */
  private val nullableUserAddressDtoAdapter: JsonAdapter<UserAddressDto?> =
      moshi.adapter(UserAddressDto::class.java, emptySet(), "billing")

  /**
   * Caches the defaults constructor across calls and threads; Volatile makes a stored value
   * visible to other threads, and if two threads race, both perform the lookup and either store
   * leaves the same constructor.
   */
  @Volatile
  private var constructorRef: Constructor<UserDto>? = null

  /**
   * Capacity 29 is the exact result length: 21 characters for the prefix, 7 for UserDto and 1 for
   * the closing parenthesis.
   */
  override fun toString(): String = buildString(29) {
      append("GeneratedJsonAdapter(").append("UserDto").append(')') }

  override fun fromJson(reader: JsonReader): UserDto {
    // Reads the volatile field once so the null check and the later call see the same value.
    var localConstructor = constructorRef
    // Placeholder: if id is absent its mask bit stays set and the defaults constructor ignores
    // this value.
    var id: Long? = 0L
    var username: String? = null
    var email: String? = null
    var name: String? = null
    var displayNameField: String? = null
    var firstName: String? = null
    var lastName: String? = null
    var roles: List<String>? = null
    var avatar: String? = null
    var phone: String? = null
    var postcode: String? = null
    var address: String? = null
    var city: String? = null
    var state: String? = null
    var billing: UserAddressDto? = null
    var shipping: UserAddressDto? = null
    var billingAddress1: String? = null
    var billingAddress2: String? = null
    var billingCountry: String? = null
    var billingState: String? = null
    var billingCity: String? = null
    var billingPostcode: String? = null
    var billingPhone: String? = null
    var billingEmail: String? = null
    // Starts as -1 with all 32 bits set; bit n stands for options index n and is cleared when that
    // key is read, so a bit still set after the loop marks a missing key whose default applies. A
    // repeated key just overwrites the earlier value.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // Unknown keys give -1 and are skipped, so extra payload fields are ignored.
      when (reader.selectName(options)) {
        0 -> {
          // An explicit null for a required key fails, reporting the Kotlin property and JSON
          // name; for first_name that pair is firstName and first_name.
          id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          username = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("username",
              "username", reader)
          mask0 = mask0 and 2.inv()
        }
        2 -> {
          email = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("email", "email",
              reader)
          mask0 = mask0 and 4.inv()
        }
        3 -> {
          // Optional keys accept null and still clear their bit, so a present null replaces any
          // default with null, unlike an absent key.
          name = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 8.inv()
        }
        4 -> {
          displayNameField = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 16.inv()
        }
        5 -> {
          firstName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("firstName",
              "first_name", reader)
          mask0 = mask0 and 32.inv()
        }
        6 -> {
          lastName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lastName",
              "last_name", reader)
          mask0 = mask0 and 64.inv()
        }
        7 -> {
          roles = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("roles",
              "roles", reader)
          mask0 = mask0 and 128.inv()
        }
        8 -> {
          avatar = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 256.inv()
        }
        9 -> {
          phone = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 512.inv()
        }
        10 -> {
          postcode = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 1024.inv()
        }
        11 -> {
          address = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 2048.inv()
        }
        12 -> {
          city = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 4096.inv()
        }
        13 -> {
          state = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 8192.inv()
        }
        14 -> {
          billing = nullableUserAddressDtoAdapter.fromJson(reader)
          mask0 = mask0 and 16384.inv()
        }
        15 -> {
          shipping = nullableUserAddressDtoAdapter.fromJson(reader)
          mask0 = mask0 and 32768.inv()
        }
        16 -> {
          billingAddress1 = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 65536.inv()
        }
        17 -> {
          billingAddress2 = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 131072.inv()
        }
        18 -> {
          billingCountry = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 262144.inv()
        }
        19 -> {
          billingState = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 524288.inv()
        }
        20 -> {
          billingCity = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 1048576.inv()
        }
        21 -> {
          billingPostcode = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 2097152.inv()
        }
        22 -> {
          billingPhone = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 4194304.inv()
        }
        23 -> {
          billingEmail = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 8388608.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue consumes nested objects and arrays whole, leaving the reader at the next
          // name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Only bits 0 to 23 are used, so reading all 24 keys leaves just the upper eight bits,
    // 0xff000000. If only avatar (bit 8, value 256) is missing, mask0 is 0xff000100 and the
    // reflective path below runs. The !! calls cannot fail here because each required value was
    // assigned non-null.
    if (mask0 == 0xff000000.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return UserDto(
        id = id!!,
        username = username!!,
        email = email!!,
        name = name,
        displayNameField = displayNameField,
        firstName = firstName!!,
        lastName = lastName!!,
        roles = roles!!,
        avatar = avatar,
        phone = phone,
        postcode = postcode,
        address = address,
        city = city,
        state = state,
        billing = billing,
        shipping = shipping,
        billingAddress1 = billingAddress1,
        billingAddress2 = billingAddress2,
        billingCountry = billingCountry,
        billingState = billingState,
        billingCity = billingCity,
        billingPostcode = billingPostcode,
        billingPhone = billingPhone,
        billingEmail = billingEmail
      )
    }
    // Reflectively invoke the synthetic defaults constructor (including ALL properties to set)
    // The constructor is cached so we can fast-path non-default invocations
    if (localConstructor == null) {
      // Looked up by exact signature: the 24 properties in order, the Int mask, and the marker
      // type Kotlin appends to constructors that apply default arguments; any change to UserDto's
      // parameters must be mirrored here or the lookup throws NoSuchMethodException.
      localConstructor = UserDto::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, List::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, UserAddressDto::class.java, UserAddressDto::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          constructorRef = it }
    }
    // Each set bit in mask0 makes the constructor use that parameter's default instead of the
    // placeholder passed; the final null fills the marker slot.
    return localConstructor.newInstance(
      id,
      username,
      email,
      name,
      displayNameField,
      firstName,
      lastName,
      roles,
      avatar,
      phone,
      postcode,
      address,
      city,
      state,
      billing,
      shipping,
      billingAddress1,
      billingAddress2,
      billingCountry,
      billingState,
      billingCity,
      billingPostcode,
      billingPhone,
      billingEmail,
      mask0,
      null
    )
  }

  override fun toJson(writer: JsonWriter, value_: UserDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every key is written, in options-table order, even when its value is null; a null goes to
    // the nullable adapter, and Moshi's writer drops it with its name unless serializeNulls is
    // enabled.
    writer.beginObject()
    writer.name("id")
    longAdapter.toJson(writer, value_.id)
    writer.name("username")
    stringAdapter.toJson(writer, value_.username)
    writer.name("email")
    stringAdapter.toJson(writer, value_.email)
    writer.name("name")
    nullableStringAdapter.toJson(writer, value_.name)
    writer.name("display_name")
    nullableStringAdapter.toJson(writer, value_.displayNameField)
    writer.name("first_name")
    stringAdapter.toJson(writer, value_.firstName)
    writer.name("last_name")
    stringAdapter.toJson(writer, value_.lastName)
    writer.name("roles")
    listOfStringAdapter.toJson(writer, value_.roles)
    writer.name("avatar")
    nullableStringAdapter.toJson(writer, value_.avatar)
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
    writer.name("billing")
    // The nested billing and shipping objects and the flat billing_* strings are written
    // independently of one another.
    nullableUserAddressDtoAdapter.toJson(writer, value_.billing)
    writer.name("shipping")
    nullableUserAddressDtoAdapter.toJson(writer, value_.shipping)
    writer.name("billing_address_1")
    nullableStringAdapter.toJson(writer, value_.billingAddress1)
    writer.name("billing_address_2")
    nullableStringAdapter.toJson(writer, value_.billingAddress2)
    writer.name("billing_country")
    nullableStringAdapter.toJson(writer, value_.billingCountry)
    writer.name("billing_state")
    nullableStringAdapter.toJson(writer, value_.billingState)
    writer.name("billing_city")
    nullableStringAdapter.toJson(writer, value_.billingCity)
    writer.name("billing_postcode")
    nullableStringAdapter.toJson(writer, value_.billingPostcode)
    writer.name("billing_phone")
    nullableStringAdapter.toJson(writer, value_.billingPhone)
    writer.name("billing_email")
    nullableStringAdapter.toJson(writer, value_.billingEmail)
    writer.endObject()
  }
}
