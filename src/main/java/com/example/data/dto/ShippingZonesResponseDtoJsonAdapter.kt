/*
 * Reads and writes ShippingZonesResponseDto JSON objects with the keys zones and summary, passing
 * each value to an adapter Moshi supplies at construction. fromJson clears bit 0 of mask0 when it
 * sees zones and bit 1 when it sees summary. If both keys appeared, it calls the constructor
 * directly. Otherwise it uses a cached reflective constructor that applies defaults for whichever
 * bits remain set.
 */
package com.example.data.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class ShippingZonesResponseDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ShippingZonesResponseDto>() {
    private val options: JsonReader.Options = JsonReader.Options.of("zones", "summary")

    private val listOfShippingZoneDtoAdapter: JsonAdapter<List<ShippingZoneDto>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, ShippingZoneDto::class.java),
            emptySet(), "zones")

    private val nullableShippingZonesSummaryDtoAdapter: JsonAdapter<ShippingZonesSummaryDto?> =
            moshi.adapter(ShippingZonesSummaryDto::class.java, emptySet(), "summary")

    @Volatile
    private var constructorRef: Constructor<ShippingZonesResponseDto>? = null

    override fun toString(): String = buildString(46) {
        append("GeneratedJsonAdapter(").append("ShippingZonesResponseDto").append(')') }

    override fun fromJson(reader: JsonReader): ShippingZonesResponseDto? {
        var zones: List<ShippingZoneDto>? = null
        var summary: ShippingZonesSummaryDto? = null
        // For example, a body with only summary leaves bit 0 set, giving mask0 = 0xFFFFFFFD, so
        // zones becomes the declared emptyList().
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Unknown keys are skipped along with their values rather than causing an
                    // error.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null for zones throws instead of defaulting to an empty list, while
                    // summary below may be null.
                    zones = listOfShippingZoneDtoAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("zones", "zones", reader)

                    mask0 = mask0 and 0x00000001.inv()
                }
                1 -> {
                    summary = nullableShippingZonesSummaryDtoAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000002.inv()
                }
                else -> {
                }
            }
        }
        reader.endObject()
        // 0xFFFFFFFC means both low bits were cleared, so both keys were read and zones was
        // already checked for null.
        if (mask0 == 0xfffffffc.toInt()) {
            @Suppress("UNCHECKED_CAST")
            return ShippingZonesResponseDto(
                zones = zones!!,
                summary = summary
            )
        }
        // The constructor is looked up once and stored in constructorRef; its arguments are the
        // two properties, the mask and a null marker.
        val localConstructor: Constructor<ShippingZonesResponseDto> = this.constructorRef ?:
                ShippingZonesResponseDto::class.java.getDeclaredConstructor(List::class.java,
                ShippingZonesSummaryDto::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        return localConstructor.newInstance(zones, summary, mask0, null)
    }

    override fun toJson(writer: JsonWriter, `value`: ShippingZonesResponseDto?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Both keys are written on every call, with summary going through its nullable adapter.
        writer.name("zones")
        listOfShippingZoneDtoAdapter.toJson(writer, value.zones)
        writer.name("summary")
        nullableShippingZonesSummaryDtoAdapter.toJson(writer, value.summary)
        writer.endObject()
    }
}
