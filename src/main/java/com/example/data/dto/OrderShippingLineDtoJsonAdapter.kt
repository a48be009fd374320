/*
 * Converts OrderShippingLineDto to and from a JSON object with snake_case keys such as method_id
 * and instance_id. fromJson matches each key against options and reads its value with one of three
 * delegate adapters. It also clears one bit of mask0 for each property it finds. The final mask
 * decides between the plain constructor and a cached reflective defaults constructor. toJson
 * writes the seven properties in the same order as options.
 */
package com.example.data.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import kotlin.collections.emptySet

class OrderShippingLineDtoJsonAdapter(moshi: Moshi) : JsonAdapter<OrderShippingLineDto>() {

    /**
     * The key order here fixes the index that selectName returns, and each index n has one when
     * branch that clears bit n of mask0.
     */
    private val options = JsonReader.Options.of("id", "method_id", "method_title", "name",
        "title", "total", "instance_id")

    private val nullableLongAdapter = moshi.adapter<Long?>(Long::class.javaObjectType, emptySet(),
        "id")

    /**
     * This one instance serves all five nullable String properties, not only methodId.
     */
    private val nullableStringAdapter = moshi.adapter<String?>(String::class.java, emptySet(),
        "methodId")

    private val doubleAdapter = moshi.adapter<Double>(Double::class.javaPrimitiveType, emptySet(),
        "total")

    @Volatile
    private var constructorRef: Constructor<OrderShippingLineDto>? = null

    override fun fromJson(reader: JsonReader): OrderShippingLineDto {
        var id: Long? = null
        var methodId: String? = null
        var methodTitle: String? = null
        var name: String? = null
        var title: String? = null
        // Starts at 0.0 rather than null so that a non-null Double reaches the reflective call
        // even when total is absent. Bit 5 then stays set, so the constructor applies its own
        // default.
        var total: Double? = 0.0
        var instanceId: String? = null
        // Starts with every bit set; a bit that is still set means its property was not seen.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    id = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and (1.inv())
                }

                1 -> {
                    methodId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (2.inv())
                }

                2 -> {
                    methodTitle = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (4.inv())
                }

                3 -> {
                    name = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (8.inv())
                }

                4 -> {
                    title = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (16.inv())
                }

                5 -> {
                    total = doubleAdapter.fromJson(reader)
                    if (total == null) {
                        throw Util.unexpectedNull("total", "total", reader)
                    }
                    mask0 = mask0 and (32.inv())
                }

                6 -> {
                    instanceId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (64.inv())
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -128 is -1 with bits 0 to 6 cleared, so all seven keys were present and the direct call
        // needs no reflection. Example: an object lacking only instance_id leaves bit 6 set, mask0
        // is -64, and the else branch runs.
        if (mask0 == -128) {
            return OrderShippingLineDto(
                id = id,
                methodId = methodId,
                methodTitle = methodTitle,
                name = name,
                title = title,
                total = total!!,
                instanceId = instanceId
            )
        } else {
            // The parameter types must match the synthetic defaults constructor exactly: the seven
            // properties, then the Int mask and the marker. The trailing null passed below fills
            // the marker slot.
            val localConstructor = this.constructorRef ?:
                OrderShippingLineDto::class.java.getDeclaredConstructor(Long::class.javaObjectType,
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    Double::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            return localConstructor.newInstance(
                id,
                methodId,
                methodTitle,
                name,
                title,
                total,
                instanceId,
                mask0,
                null
            )
        }
    }

    /**
     * Passes null properties to their adapters as well; whether a null's name reaches the output
     * depends on the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: OrderShippingLineDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        nullableLongAdapter.toJson(writer, value_.id)
        writer.name("method_id")
        nullableStringAdapter.toJson(writer, value_.methodId)
        writer.name("method_title")
        nullableStringAdapter.toJson(writer, value_.methodTitle)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.name("title")
        nullableStringAdapter.toJson(writer, value_.title)
        writer.name("total")
        doubleAdapter.toJson(writer, value_.total)
        writer.name("instance_id")
        nullableStringAdapter.toJson(writer, value_.instanceId)
        writer.endObject()
    }

    /**
     * 42 is the exact length of GeneratedJsonAdapter(OrderShippingLineDto): 21 + 20 + 1.
     */
    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("OrderShippingLineDto").append(')')
    }
}
