/*
 * Reads and writes ChangeEmailResponse as a JSON object with keys success, message and user.
 * fromJson records in a bit mask which of success and message appeared. It calls the plain
 * constructor when both did, and otherwise the Kotlin default-argument constructor, found by
 * reflection, so absent ones take their defaults. user must always be present, and toJson writes
 * all three keys.
 */
package com.example.data.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class ChangeEmailResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ChangeEmailResponse>() {
  /**
   * Indexes 0, 1 and 2 here are the when branches in fromJson, so reordering these names moves
   * values between fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("success", "message", "user")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "success")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "message")

  private val userDtoAdapter: JsonAdapter<UserDto> = moshi.adapter(UserDto::class.java, emptySet(),
      "user")

  public override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("ChangeEmailResponse").append(')') }

  /**
   * Looked up on the first object missing success or message, then reused for later calls.
   */
  @Volatile
  private var constructorRef: Constructor<ChangeEmailResponse>? = null

  public override fun fromJson(reader: JsonReader): ChangeEmailResponse {
    var success: Boolean? = false
    var message: String? = null
    var user: UserDto? = null
    // All bits start set; reading success clears bit 0 and reading message clears bit 1, and any
    // bit still set makes the constructor use that parameter's default.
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
          // An explicit JSON null throws here rather than taking the default.
          success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success", "success", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          message = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message", "message", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          user = userDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("user", "user", reader)
        }
      }
    }
    reader.endObject()
    // Both keys seen gives 0xfffffffc; with only success present the mask is 0xfffffffd, so this
    // branch is skipped and message gets its default below.
    if (mask0 == 0xfffffffc.toInt()) {
      return ChangeEmailResponse(
        success = success!!,
        message = message!!,
        user = user ?: throw Util.missingProperty("user", "user", reader)
      )
    }

    val localConstructor: Constructor<ChangeEmailResponse> = this.constructorRef ?:
        ChangeEmailResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
        String::class.java, UserDto::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    return localConstructor.newInstance(
      success,
      message,
      user ?: throw Util.missingProperty("user", "user", reader),
      mask0,
      null
    )
  }

  public override fun toJson(writer: JsonWriter, value_: ChangeEmailResponse?) {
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
