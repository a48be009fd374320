/*
 * Reads and writes a CustomContentResponse. The nested fields and versioning objects go to the
 * adapters Moshi supplies for CustomContentFields and VersioningInfo, and last_update goes to a
 * nullable String adapter. As in the CustomContentFields adapter, fromJson tracks the keys it has
 * seen in a bit mask. It calls the plain constructor when all three keys are present and otherwise
 * the cached reflective default-arguments constructor.
 */
package com.example.data.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CustomContentResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<CustomContentResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("fields", "versioning",
            "last_update")

    private val customContentFieldsAdapter: JsonAdapter<CustomContentFields> =
            moshi.adapter(CustomContentFields::class.java, emptySet(), "fields")

    private val versioningInfoAdapter: JsonAdapter<VersioningInfo> =
            moshi.adapter(VersioningInfo::class.java, emptySet(), "versioning")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "lastUpdate")

    /**
     * Shared across calls and threads, and filled on the first response that lacks a key.
     */
    @Volatile
    private var constructorRef: Constructor<CustomContentResponse>? = null

    override fun toString(): kotlin.String = buildString(43) {
            append("GeneratedJsonAdapter(").append("CustomContentResponse").append(')') }

    override fun fromJson(reader: JsonReader): CustomContentResponse {
        var fields: CustomContentFields? = null
        var versioning: VersioningInfo? = null
        var lastUpdate: kotlin.String? = null
        // Bits 0, 1 and 2 track fields, versioning and last_update, so having all three present
        // leaves -8.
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
                    // fields and versioning may be missing and then take their defaults, but an
                    // explicit null throws.
                    fields = customContentFieldsAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("fields", "fields", reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    versioning = versioningInfoAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("versioning", "versioning", reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    // A JSON null is accepted here and still clears bit 2, so the key counts as
                    // present with a null value.
                    lastUpdate = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }
                else -> {
                }
            }
        }
        reader.endObject()
        @Suppress("UNCHECKED_CAST")
        return if (mask0 == -8) {
            CustomContentResponse(
                fields = fields!!,
                versioning = versioning!!,
                lastUpdate = lastUpdate,
            )
        } else {
            // For example, a body with only fields gives mask -2, so versioning becomes
            // VersioningInfo() and lastUpdate becomes null from the class defaults.
            val localConstructor: Constructor<CustomContentResponse> = this.constructorRef
                    ?: CustomContentResponse::class.java.getDeclaredConstructor(CustomContentFields::class.java, VersioningInfo::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it }
            localConstructor.newInstance(
                fields,
                versioning,
                lastUpdate,
                mask0,
                null,
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: CustomContentResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Each nested object is written by its own adapter inside this object, in the order
        // fields, versioning, last_update.
        writer.beginObject()
        writer.name("fields")
        customContentFieldsAdapter.toJson(writer, value_.fields)
        writer.name("versioning")
        versioningInfoAdapter.toJson(writer, value_.versioning)
        writer.name("last_update")
        nullableStringAdapter.toJson(writer, value_.lastUpdate)
        writer.endObject()
    }
}
