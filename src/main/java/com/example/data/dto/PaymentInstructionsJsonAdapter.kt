/*
 * Serializes PaymentInstructions strictly and field by field, in the shape of a Moshi generated
 * adapter. It matches keys by index against a fixed options table and reads each value through a
 * delegate adapter obtained from Moshi. It records in a bitmask which of the fifteen keys
 * appeared. If every key appeared, it calls the primary constructor directly; otherwise it calls
 * the Kotlin synthetic defaults constructor, found once by reflection and cached. Unlike the
 * lenient hand-written adapter, a JSON null for type, amount, whatsapp_requested or
 * whatsapp_requested_count throws, and a non-object value fails at beginObject.
 */
package com.example.data.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * The Moshi instance is used only during construction, to look up the delegate adapters below.
 */
class PaymentInstructionsJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<PaymentInstructions>() {
    /**
     * The position of each name is the index that selectName returns and that fromJson's when
     * matches on, and it is also the bit number in mask0. Reordering this list means renumbering
     * both.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type", "account_name",
            "account_holder", "email", "phone", "token", "amount", "currency", "order_number",
            "zelle_url", "logo_url", "note", "whatsapp_number", "whatsapp_requested",
            "whatsapp_requested_count")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "type")

    /**
     * A single adapter serves every optional text field; the name passed in only labels the
     * lookup.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "accountName")

    /**
     * The primitive double type is requested here; the null check in fromJson still guards against
     * a null result.
     */
    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType,
            emptySet(), "amount")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
            emptySet(), "whatsappRequested")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
            emptySet(), "whatsappRequestedCount")

    @Volatile
    private var constructorRef: Constructor<PaymentInstructions>? = null

    override fun toString(): String = buildString(41) {
            append("GeneratedJsonAdapter(").append("PaymentInstructions").append(')') }

    override fun fromJson(reader: JsonReader): PaymentInstructions {
        // The locals are nullable so that "not seen yet" can be represented until the mask decides
        // how they are used.
        var type: String? = null
        var accountName: String? = null
        var accountHolder: String? = null
        var email: String? = null
        var phone: String? = null
        var token: String? = null
        // The primitive parameters start at 0.0, false and 0 rather than null. newInstance cannot
        // pass null into a primitive slot, even when the mask tells the constructor to ignore that
        // slot.
        var amount: Double? = 0.0
        var currency: String? = null
        var orderNumber: String? = null
        var zelleUrl: String? = null
        var logoUrl: String? = null
        var note: String? = null
        var whatsappNumber: String? = null
        var whatsappRequested: Boolean? = false
        var whatsappRequestedCount: Int? = 0
        // mask0 starts with every bit set, and reading option i clears bit i. With only type and
        // amount present, the result is -1 and ~1 and ~64 = -66.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns -1 for a name not in options, which is skipped together with its
            // value.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null for type throws a JsonDataException naming the property, the
                    // JSON key and the reader path.
                    type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    accountName = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    accountHolder = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    email = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 8.inv()
                }
                4 -> {
                    phone = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 16.inv()
                }
                5 -> {
                    token = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 32.inv()
                }
                6 -> {
                    amount = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("amount",
                            "amount", reader)
                    mask0 = mask0 and 64.inv()
                }
                7 -> {
                    currency = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 128.inv()
                }
                8 -> {
                    orderNumber = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 256.inv()
                }
                9 -> {
                    zelleUrl = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 512.inv()
                }
                10 -> {
                    logoUrl = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 1024.inv()
                }
                11 -> {
                    note = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 2048.inv()
                }
                12 -> {
                    whatsappNumber = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 4096.inv()
                }
                13 -> {
                    whatsappRequested = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("whatsappRequested",
                            "whatsapp_requested", reader)
                    mask0 = mask0 and 8192.inv()
                }
                14 -> {
                    whatsappRequestedCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("whatsappRequestedCount",
                            "whatsapp_requested_count", reader)
                    mask0 = mask0 and 16384.inv()
                }
                else -> Unit
            }
        }
        reader.endObject()
        // -32768 is -1 with bits 0 through 14 cleared, which means all fifteen keys appeared. The
        // casts and !! cannot fail here, because those branches throw on null.
        if (mask0 == -32768) {
            return PaymentInstructions(
                type = type as String,
                accountName = accountName,
                accountHolder = accountHolder,
                email = email,
                phone = phone,
                token = token,
                amount = amount!!,
                currency = currency,
                orderNumber = orderNumber,
                zelleUrl = zelleUrl,
                logoUrl = logoUrl,
                note = note,
                whatsappNumber = whatsappNumber,
                whatsappRequested = whatsappRequested!!,
                whatsappRequestedCount = whatsappRequestedCount!!,
            )
        }
        // The synthetic constructor takes the fifteen properties in the primary constructor's
        // order, then an Int mask and a marker. Each set bit in the mask makes it use that
        // property's declared default. note sits after logoUrl here, so the list must follow the
        // class, not the JSON.
        @Suppress("UNCHECKED_CAST")
        val localConstructor: Constructor<PaymentInstructions> = this.constructorRef ?:
                PaymentInstructions::class.java.getDeclaredConstructor(String::class.java,
                String::class.java, String::class.java, String::class.java, String::class.java,
                String::class.java, Double::class.javaPrimitiveType, String::class.java,
                String::class.java, String::class.java, String::class.java, String::class.java,
                String::class.java, Boolean::class.javaPrimitiveType,
                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                // The lookup is stored so that later reads with missing keys skip reflection.
                this.constructorRef = it
            }
        // mask0 goes in as the defaults mask and null as the marker. A missing type therefore
        // takes the class's own default, not "text".
        return localConstructor.newInstance(
            type,
            accountName,
            accountHolder,
            email,
            phone,
            token,
            amount,
            currency,
            orderNumber,
            zelleUrl,
            logoUrl,
            note,
            whatsappNumber,
            whatsappRequested,
            whatsappRequestedCount,
            mask0,
            null,
        )
    }

    /**
     * A null value throws, and callers are told to wrap the adapter with nullSafe(). Every key is
     * written in a fixed order, and a null field goes through nullValue, so whether its key
     * appears depends on the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value: PaymentInstructions?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        stringAdapter.toJson(writer, value.type)
        writer.name("account_name")
        nullableStringAdapter.toJson(writer, value.accountName)
        writer.name("account_holder")
        nullableStringAdapter.toJson(writer, value.accountHolder)
        writer.name("email")
        nullableStringAdapter.toJson(writer, value.email)
        writer.name("phone")
        nullableStringAdapter.toJson(writer, value.phone)
        writer.name("token")
        nullableStringAdapter.toJson(writer, value.token)
        writer.name("amount")
        doubleAdapter.toJson(writer, value.amount)
        writer.name("currency")
        nullableStringAdapter.toJson(writer, value.currency)
        writer.name("order_number")
        nullableStringAdapter.toJson(writer, value.orderNumber)
        writer.name("zelle_url")
        nullableStringAdapter.toJson(writer, value.zelleUrl)
        writer.name("logo_url")
        nullableStringAdapter.toJson(writer, value.logoUrl)
        writer.name("note")
        nullableStringAdapter.toJson(writer, value.note)
        writer.name("whatsapp_number")
        nullableStringAdapter.toJson(writer, value.whatsappNumber)
        writer.name("whatsapp_requested")
        booleanAdapter.toJson(writer, value.whatsappRequested)
        writer.name("whatsapp_requested_count")
        intAdapter.toJson(writer, value.whatsappRequestedCount)
        writer.endObject()
    }
}
