/*
 * Reads and writes VersioningInfo as a two-key JSON object, using one string adapter for both
 * values. fromJson records in a bit mask which keys it has seen. When both were present it calls
 * the constructor directly; otherwise it uses a cached reflective defaults constructor, which
 * fills any missing value with that parameter's declared default.
 */
package com.example.data.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class VersioningInfoJsonAdapter(moshi: Moshi) : JsonAdapter<VersioningInfo>() {

    private val options: JsonReader.Options = JsonReader.Options.of("current_version", "update_url")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(
        String::class.java,
        emptySet(),
        "currentVersion"
    )

    @Volatile
    private var constructorRef: Constructor<VersioningInfo>? = null

    override fun toString(): String = "GeneratedJsonAdapter(" + "VersioningInfo" + ")"

    override fun fromJson(reader: JsonReader): VersioningInfo {
        var currentVersion: String? = null
        var updateUrl: String? = null
        // Bit 0 stands for currentVersion and bit 1 for updateUrl, and a set bit means that key
        // was not read.
        var mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    currentVersion = stringAdapter.fromJson(reader)
                    if (currentVersion == null) {
                        throw Util.unexpectedNull(
                            "currentVersion", "current_version", reader
                        )
                    }
                    // -0x2 is all ones except bit 0, so this clears currentVersion's bit; the -0x3
                    // in the next branch clears bit 1.
                    mask = mask and -0x2
                }

                1 -> {
                    updateUrl = stringAdapter.fromJson(reader)
                    if (updateUrl == null) {
                        throw Util.unexpectedNull("updateUrl", "update_url", reader)
                    }
                    mask = mask and -0x3
                }

                else -> {
                    // skip
                }
            }
        }
        reader.endObject()
        // -0x4 has both low bits cleared, so both keys were read and both are non-null. For
        // example, if only "current_version" is present, the mask stays at -0x2, the reflective
        // branch runs, and updateUrl takes its default.
        if (mask == -0x4) {
            // All parameters with defaults are set, invoke the constructor directly
            return VersioningInfo(
                currentVersion = currentVersion!!,
                updateUrl = updateUrl!!,
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<VersioningInfo> =
            this.constructorRef ?: VersioningInfo::class.java.getDeclaredConstructor(
                *arrayOf(
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType!!,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                )
            ).also { this.constructorRef = it }
            // A missing key's local is still null here, and the constructor replaces it with the
            // default because that key's mask bit is set; the trailing null fills the marker slot.
            return localConstructor.newInstance(
                currentVersion, updateUrl, mask,
                /* DefaultConstructorMarker */
                null
            )
        }
    }

    /**
     * A null value throws instead of being written as JSON null, and both keys are always written,
     * in options order.
     */
    override fun toJson(writer: JsonWriter, value: VersioningInfo?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("current_version")
        stringAdapter.toJson(writer, value.currentVersion)
        writer.name("update_url")
        stringAdapter.toJson(writer, value.updateUrl)
        writer.endObject()
    }
}
