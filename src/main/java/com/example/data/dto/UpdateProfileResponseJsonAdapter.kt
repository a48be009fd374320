/*
 * Converts UpdateProfileResponse to and from JSON with Moshi. fromJson matches each key against a
 * fixed name list and hands each value to a per-type adapter. It records in a bitmask whether
 * success and message appeared, and that mask chooses between the plain constructor and a cached
 * reflective one. toJson writes all three fields in a fixed order.
 */
package com.example.data.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UpdateProfileResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<UpdateProfileResponse>() {
  /**
   * The index order here (0 success, 1 message, 2 user) must match the branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("success", "message", "user")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.javaPrimitiveType, emptySet(),
      "success")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "message")

  private val userDtoAdapter: JsonAdapter<UserDto> = moshi.adapter<UserDto>(UserDto::class.java,
      emptySet(), "user")

  @Volatile
  private var constructorRef: Constructor<UpdateProfileResponse>? = null

  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("UpdateProfileResponse").append(')')
    }

  override fun fromJson(reader: JsonReader): UpdateProfileResponse {
    var success: Boolean? = false
    var message: String? = null
    var user: UserDto? = null
    // All bits are set at the start. Reading success clears bit 0 and reading message clears bit
    // 1, so a cleared bit means that field was present; user has no bit because it is required.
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
          success = booleanAdapter.fromJson(reader)
          if (success == null) {
            throw Util.unexpectedNull("success", "success", reader)
          }
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          message = stringAdapter.fromJson(reader)
          if (message == null) {
            throw Util.unexpectedNull("message", "message", reader)
          }
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        // An explicit JSON null for user fails here, while an absent user key fails later with
        // missingProperty.
        2 -> {
          user = userDtoAdapter.fromJson(reader)
          if (user == null) {
            throw Util.unexpectedNull("user", "user", reader)
          }
        }
        else -> {
        }
      }
    }
    reader.endObject()
    // Only when both bits are cleared does the mask equal 0xfffffffc, so every value was read and
    // the ordinary constructor can run.
    @Suppress("KotlinConstantConditions", "UNCHECKED_CAST")
    return if (mask0 == 0xfffffffc.toInt()) {
      UpdateProfileResponse(
        success = success as Boolean,
        message = message as String,
        user = user ?:
            throw Util.missingProperty("user", "user", reader)
      )
    } else {
      // Example: with only message and user present the mask is 0xfffffffd, so bit 0 is still set.
      // Kotlin's default-argument constructor then receives the mask and a null marker and fills
      // in the default for success; the lookup is stored in constructorRef and reused.
      val localConstructor: Constructor<UpdateProfileResponse> = this.constructorRef ?:
          UpdateProfileResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
          String::class.java, UserDto::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
      localConstructor.newInstance(
        success,
        message,
        user ?:
            throw Util.missingProperty("user", "user", reader),
        mask0,
        null
      )
    }
  }

  /**
   * Every property is written, in the same order as options, and null input throws instead of
   * writing JSON null.
   */
  override fun toJson(writer: JsonWriter, value_: UpdateProfileResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    booleanAdapter.toJson(writer, value_.success)
    writer.name("message")
    stringAdapter.toJson(writer, value_.message)
    writer.name("user")
    userDtoAdapter.toJson(writer, value_.user)
    writer.endObject()
  }
}
