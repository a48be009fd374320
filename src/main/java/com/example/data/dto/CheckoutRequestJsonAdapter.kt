/*
 * Converts CheckoutRequest to and from JSON with Moshi, handing each property to a per-type
 * adapter obtained once in the constructor. fromJson matches keys by their index in options,
 * collects the values in locals and records in mask0 which optional keys appeared. If every
 * optional key appeared, it calls the primary constructor; otherwise it calls a reflective
 * defaults constructor, cached in constructorRef, so that Kotlin default values still apply.
 * toJson writes all eleven keys in a fixed order. billing and payment_method are required:
 * decoding throws if either is null or absent.
 */
package com.example.data.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CheckoutRequestJsonAdapter(moshi: Moshi) : JsonAdapter<CheckoutRequest>() {
    /**
     * This index order is the contract with fromJson: selectName returns 0 for "billing" through
     * 10 for "total", and optional index n clears bit n of mask0. Inserting or reordering names
     * therefore means updating the when branches and the bit constants too.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("billing", "destinatario_id",
        "shipping", "payment_method", "customer_note", "shipping_method_id", "shipping_method",
        "method_id", "shipping_lines", "shipping_total", "total")

    /**
     * Nullability is enforced in fromJson, not by the adapter: billing and shipping both read
     * AddressDto, but only billing throws on null.
     */
    private val addressDtoAdapter: JsonAdapter<AddressDto> = moshi.adapter(AddressDto::class.java,
        emptySet(), "billing")

    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
        emptySet(), "destinatarioId")

    private val nullableAddressDtoAdapter: JsonAdapter<AddressDto?> =
        moshi.adapter(AddressDto::class.java, emptySet(), "shipping")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "paymentMethod")

    /**
     * One adapter serves customer_note, shipping_method_id, shipping_method and method_id, just as
     * nullableDoubleAdapter serves both shipping_total and total.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "customerNote")

    private val nullableListOfShippingLineRequestAdapter:
            JsonAdapter<List<ShippingLineRequest>?> = moshi.adapter(Types.newParameterizedType(List::class.java,
        ShippingLineRequest::class.java), emptySet(), "shippingLines")

    private val nullableDoubleAdapter: JsonAdapter<Double?> =
        moshi.adapter(Double::class.javaObjectType, emptySet(), "shippingTotal")

    @Volatile
    private var constructorRef: Constructor<CheckoutRequest>? = null

    /**
     * A capacity of 37 fits the result exactly: 21 characters for "GeneratedJsonAdapter(", 15 for
     * "CheckoutRequest" and 1 for ")".
     */
    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("CheckoutRequest").append(')')
    }

    override fun fromJson(reader: JsonReader): CheckoutRequest {
        var billing: AddressDto? = null
        var destinatarioId: Long? = null
        var shipping: AddressDto? = null
        var paymentMethod: String? = null
        var customerNote: String? = null
        var shippingMethodId: String? = null
        var shippingMethod: String? = null
        var methodId: String? = null
        var shippingLines: List<ShippingLineRequest>? = null
        var shippingTotal: Double? = null
        var total: Double? = null
        // Starts with every bit set, and each optional key that is present clears its bit, so a
        // bit still set later means "use the constructor default".
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null for a required field fails here at once, whereas an absent key
                    // is only detected after the loop, through missingProperty.
                    billing = addressDtoAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("billing", "billing", reader)
                }
                1 -> {
                    destinatarioId = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000002.inv()
                }
                2 -> {
                    shipping = nullableAddressDtoAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
                3 -> {
                    paymentMethod = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("paymentMethod", "payment_method", reader)
                }
                4 -> {
                    customerNote = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000010.inv()
                }
                5 -> {
                    shippingMethodId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000020.inv()
                }
                6 -> {
                    shippingMethod = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000040.inv()
                }
                7 -> {
                    methodId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000080.inv()
                }
                8 -> {
                    shippingLines = nullableListOfShippingLineRequestAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000100.inv()
                }
                9 -> {
                    shippingTotal = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000200.inv()
                }
                10 -> {
                    total = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000400.inv()
                }
                -1 -> {
                    // Unknown keys come back as -1, and both their name and value are discarded,
                    // so extra fields do not break decoding.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // 0x7f6 is the OR of the nine optional bits (0x2, 0x4, and 0x10 through 0x400). Bits 0 and
        // 3 belong to billing and payment_method and are never cleared, so the comparison below
        // checks that every optional key was seen.
        reader.endObject()
        // All optional properties were present, so the primary constructor can be used directly.
        if (mask0 == 0x000007f6.inv()) {
            @Suppress("UNCHECKED_CAST")
            return CheckoutRequest(
                billing = billing ?: throw Util.missingProperty("billing", "billing", reader),
                destinatarioId = destinatarioId,
                shipping = shipping,
                paymentMethod = paymentMethod ?: throw Util.missingProperty("paymentMethod",
                        "payment_method", reader),
                customerNote = customerNote,
                shippingMethodId = shippingMethodId,
                shippingMethod = shippingMethod,
                methodId = methodId,
                shippingLines = shippingLines,
                shippingTotal = shippingTotal,
                total = total
            )
        } else {
            // This constructor takes the eleven values plus mask0 and a marker, and substitutes
            // the declared default for each parameter whose bit is still set. For example, with
            // shipping_method absent, bit 6 stays set and shippingMethod becomes shippingMethodId
            // instead of null.
            val localConstructor: Constructor<CheckoutRequest> = this.constructorRef ?:
                CheckoutRequest::class.java.getDeclaredConstructor(AddressDto::class.java,
                        Long::class.javaObjectType, AddressDto::class.java, String::class.java,
                        String::class.java, String::class.java, String::class.java,
                        String::class.java, List::class.java, Double::class.javaObjectType,
                        Double::class.javaObjectType, Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The required fields are checked here again because the mask does not track billing
            // or paymentMethod. The trailing null fills the marker parameter.
            return localConstructor.newInstance(
                billing ?: throw Util.missingProperty("billing", "billing", reader),
                destinatarioId,
                shipping,
                paymentMethod ?: throw Util.missingProperty("paymentMethod", "payment_method",
                        reader),
                customerNote,
                shippingMethodId,
                shippingMethod,
                methodId,
                shippingLines,
                shippingTotal,
                total,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: CheckoutRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is written even when its value is null; whether null entries actually appear
        // depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("billing")
        addressDtoAdapter.toJson(writer, value_.billing)
        writer.name("destinatario_id")
        nullableLongAdapter.toJson(writer, value_.destinatarioId)
        writer.name("shipping")
        nullableAddressDtoAdapter.toJson(writer, value_.shipping)
        writer.name("payment_method")
        stringAdapter.toJson(writer, value_.paymentMethod)
        writer.name("customer_note")
        nullableStringAdapter.toJson(writer, value_.customerNote)
        writer.name("shipping_method_id")
        nullableStringAdapter.toJson(writer, value_.shippingMethodId)
        writer.name("shipping_method")
        nullableStringAdapter.toJson(writer, value_.shippingMethod)
        writer.name("method_id")
        nullableStringAdapter.toJson(writer, value_.methodId)
        writer.name("shipping_lines")
        nullableListOfShippingLineRequestAdapter.toJson(writer, value_.shippingLines)
        writer.name("shipping_total")
        nullableDoubleAdapter.toJson(writer, value_.shippingTotal)
        writer.name("total")
        nullableDoubleAdapter.toJson(writer, value_.total)
        writer.endObject()
    }
}
