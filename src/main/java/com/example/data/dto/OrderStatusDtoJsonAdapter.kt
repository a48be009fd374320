/*
 * Converts OrderStatusDto to and from a JSON object with snake_case keys such as is_paid and
 * date_paid. fromJson reads keys in any order and rejects a JSON null for every non-nullable
 * property. It records each defaulted property it sees in mask0. After the object ends, id must
 * have been read. A complete object then goes through the ordinary constructor, and a partial one
 * goes through a cached reflective defaults constructor that fills the gaps. toJson writes the ten
 * keys in options order.
 */
package com.example.data.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import kotlin.collections.emptySet

class OrderStatusDtoJsonAdapter(moshi: Moshi) : JsonAdapter<OrderStatusDto>() {

    /**
     * When selectName returns index n, it means the nth key here. A defaulted property clears bit
     * n of mask0, so is_paid at index 3 clears bit 3 (value 8).
     */
    private val options = JsonReader.Options.of("id", "number", "status", "is_paid", "is_failed",
        "needs_review", "is_pending", "total", "currency", "date_paid")

    private val longAdapter = moshi.adapter<Long>(Long::class.javaPrimitiveType, emptySet(), "id")

    /**
     * Shared by number, status and currency, which are non-null Strings; date_paid uses the
     * nullable adapter instead.
     */
    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "number")

    private val booleanAdapter = moshi.adapter<Boolean>(Boolean::class.javaPrimitiveType, emptySet(),
        "isPaid")

    private val doubleAdapter = moshi.adapter<Double>(Double::class.javaPrimitiveType, emptySet(),
        "total")

    private val nullableStringAdapter = moshi.adapter<String?>(String::class.java, emptySet(),
        "datePaid")

    @Volatile
    private var constructorRef: Constructor<OrderStatusDto>? = null

    override fun fromJson(reader: JsonReader): OrderStatusDto {
        var id: Long? = null
        var number: String? = null
        var status: String? = null
        // The Boolean and Double starting values only give the reflective call something non-null
        // to pass. When a key is absent, its bit stays set and the constructor's declared default
        // wins.
        var isPaid: Boolean? = false
        var isFailed: Boolean? = false
        var needsReview: Boolean? = false
        var isPending: Boolean? = false
        var total: Double? = 0.0
        var currency: String? = null
        var datePaid: String? = null
        // Bit 0 belongs to id and is never cleared, because id has no default to select. Bits 1 to
        // 9 track the other nine properties.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    id = longAdapter.fromJson(reader)
                    // Reached when the JSON has "id": null. An absent id is caught after the loop
                    // by missingProperty instead.
                    if (id == null) {
                        throw Util.unexpectedNull("id", "id", reader)
                    }
                }

                1 -> {
                    number = stringAdapter.fromJson(reader)
                    if (number == null) {
                        throw Util.unexpectedNull("number", "number", reader)
                    }
                    mask0 = mask0 and (2.inv())
                }

                2 -> {
                    status = stringAdapter.fromJson(reader)
                    if (status == null) {
                        throw Util.unexpectedNull("status", "status", reader)
                    }
                    mask0 = mask0 and (4.inv())
                }

                3 -> {
                    isPaid = booleanAdapter.fromJson(reader)
                    if (isPaid == null) {
                        throw Util.unexpectedNull("isPaid", "is_paid", reader)
                    }
                    mask0 = mask0 and (8.inv())
                }

                4 -> {
                    isFailed = booleanAdapter.fromJson(reader)
                    if (isFailed == null) {
                        throw Util.unexpectedNull("isFailed", "is_failed", reader)
                    }
                    mask0 = mask0 and (16.inv())
                }

                5 -> {
                    needsReview = booleanAdapter.fromJson(reader)
                    if (needsReview == null) {
                        throw Util.unexpectedNull("needsReview", "needs_review", reader)
                    }
                    mask0 = mask0 and (32.inv())
                }

                6 -> {
                    isPending = booleanAdapter.fromJson(reader)
                    if (isPending == null) {
                        throw Util.unexpectedNull("isPending", "is_pending", reader)
                    }
                    mask0 = mask0 and (64.inv())
                }

                7 -> {
                    total = doubleAdapter.fromJson(reader)
                    if (total == null) {
                        throw Util.unexpectedNull("total", "total", reader)
                    }
                    mask0 = mask0 and (128.inv())
                }

                8 -> {
                    currency = stringAdapter.fromJson(reader)
                    if (currency == null) {
                        throw Util.unexpectedNull("currency", "currency", reader)
                    }
                    mask0 = mask0 and (256.inv())
                }

                9 -> {
                    datePaid = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (512.inv())
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -1023 is -1 with bits 1 to 9 cleared (1022), meaning every defaulted key appeared; bit 0
        // is still set. Example: {"id":7,"status":"paid"} clears only bit 2, so mask0 is -5. The
        // else branch then builds the object with number "", currency "USD" and the other
        // defaults.
        if (mask0 == -1023) {
            // id is checked separately here because mask0 does not track it.
            if (id == null) {
                throw Util.missingProperty("id", "id", reader)
            }

            return OrderStatusDto(
                id = id.toLong(),
                number = number!!,
                status = status!!,
                isPaid = isPaid!!,
                isFailed = isFailed!!,
                needsReview = needsReview!!,
                isPending = isPending!!,
                total = total!!,
                currency = currency!!,
                datePaid = datePaid
            )
        } else {
            // The parameter list mirrors OrderStatusDto's ten properties plus the Int mask and
            // DefaultConstructorMarker. Any change to the class's properties must be matched here,
            // in options and in the mask values.
            val localConstructor = this.constructorRef ?:
                OrderStatusDto::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType,
                    String::class.java, String::class.java, Boolean::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType, Double::class.javaPrimitiveType,
                    String::class.java, String::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Null String locals such as number or currency are passed as they are for absent
            // keys. Their set bits make the constructor ignore them and use the defaults.
            return localConstructor.newInstance(
                if (id == null) {
                    throw Util.missingProperty("id", "id", reader)
                } else {
                    id
                },
                number,
                status,
                isPaid,
                isFailed,
                needsReview,
                isPending,
                total,
                currency,
                datePaid,
                mask0,
                null
            )
        }
    }

    /**
     * Keys are written in the same order as options. A null datePaid is handed to the nullable
     * adapter, and whether its key then appears depends on the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: OrderStatusDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        longAdapter.toJson(writer, value_.id)
        writer.name("number")
        stringAdapter.toJson(writer, value_.number)
        writer.name("status")
        stringAdapter.toJson(writer, value_.status)
        writer.name("is_paid")
        booleanAdapter.toJson(writer, value_.isPaid)
        writer.name("is_failed")
        booleanAdapter.toJson(writer, value_.isFailed)
        writer.name("needs_review")
        booleanAdapter.toJson(writer, value_.needsReview)
        writer.name("is_pending")
        booleanAdapter.toJson(writer, value_.isPending)
        writer.name("total")
        doubleAdapter.toJson(writer, value_.total)
        writer.name("currency")
        stringAdapter.toJson(writer, value_.currency)
        writer.name("date_paid")
        nullableStringAdapter.toJson(writer, value_.datePaid)
        writer.endObject()
    }

    /**
     * 36 is the exact length of GeneratedJsonAdapter(OrderStatusDto): 21 + 14 + 1.
     */
    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("OrderStatusDto").append(')')
    }
}
