/*
 * Maps a review JSON object to ReviewDto and back. fromJson matches each key by its index in
 * options and reads the value with the adapter for its type. It records in a bit mask which
 * defaulted properties were present. It then builds the object directly when all of them were
 * present, or otherwise through a reflective defaults constructor cached in constructorRef. toJson
 * writes all eight keys in a fixed order.
 */
package com.example.data.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ReviewDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ReviewDto>() {
  /**
   * selectName returns the position of a key in this list, so the order here must match the branch
   * numbers in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "date_created",
      "formatted_date", "reviewer", "reviewer_email", "review", "rating", "verified")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "dateCreated")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "rating")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "verified")

  /**
   * Looked up on the first read that needs defaults and reused afterwards; concurrent first reads
   * may each do the lookup and store the same constructor.
   */
  @Volatile
  private var constructorRef: Constructor<ReviewDto>? = null

  override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(").append("ReviewDto").append(')') }

  override fun fromJson(reader: JsonReader): ReviewDto {
    var id: Long? = null
    var dateCreated: String? = null
    var formattedDate: String? = null
    var reviewer: String? = null
    var reviewerEmail: String? = null
    var review: String? = null
    var rating: Int = 0
    var verified: Boolean = false
    // Each bit cleared here marks a defaulted property that was present in the JSON.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // id has no bit in the mask: a JSON null throws here, and an absent id throws later
        // through missingProperty in either branch.
        0 -> id = longAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("id", "id", reader)
        1 -> {
          dateCreated = nullableStringAdapter.fromJson(reader)
          // An explicit JSON null still clears the bit, so the property becomes null instead of
          // taking its default.
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          formattedDate = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          reviewer = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          reviewerEmail = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          review = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          // rating and verified reject JSON null like id, but their absence is allowed and leaves
          // their defaults to the constructor.
          rating = intAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("rating", "rating", reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          verified = booleanAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("verified", "verified", reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Bits 1 to 7 are all cleared only when every one of the seven defaulted keys appeared; for
    // example, if only rating is missing, bit 6 stays set and mask0 is 0xffffff41, so the else
    // branch runs.
    if (mask0 == 0xffffff01.toInt()) {
      // All defaulted properties were present, so the primary constructor can be used.
      return ReviewDto(
          id = id ?: throw Util.missingProperty("id", "id", reader),
          dateCreated = dateCreated,
          formattedDate = formattedDate,
          reviewer = reviewer,
          reviewerEmail = reviewerEmail,
          review = review,
          rating = rating,
          verified = verified
      )
    } else {
      // Some defaults are needed, so go through the synthetic defaults constructor.
      val localConstructor: Constructor<ReviewDto> = this.constructorRef
          ?: ReviewDto::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType,
              String::class.java, String::class.java, String::class.java, String::class.java,
              String::class.java, Int::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
              Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it }
      // The mask tells the constructor which arguments to replace with defaults, so the 0, false
      // and null locals for absent keys are discarded; the trailing null fills the marker
      // parameter.
      return localConstructor.newInstance(
          id ?: throw Util.missingProperty("id", "id", reader),
          dateCreated,
          formattedDate,
          reviewer,
          reviewerEmail,
          review,
          rating,
          verified,
          mask0,
          null
      )
    }
  }

  /**
   * Only non-null values are accepted, and every key is written each time, including the nullable
   * strings.
   */
  override fun toJson(writer: JsonWriter, value_: ReviewDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    longAdapter.toJson(writer, value_.id)
    writer.name("date_created")
    nullableStringAdapter.toJson(writer, value_.dateCreated)
    writer.name("formatted_date")
    nullableStringAdapter.toJson(writer, value_.formattedDate)
    writer.name("reviewer")
    nullableStringAdapter.toJson(writer, value_.reviewer)
    writer.name("reviewer_email")
    nullableStringAdapter.toJson(writer, value_.reviewerEmail)
    writer.name("review")
    nullableStringAdapter.toJson(writer, value_.review)
    writer.name("rating")
    intAdapter.toJson(writer, value_.rating)
    writer.name("verified")
    booleanAdapter.toJson(writer, value_.verified)
    writer.endObject()
  }
}
