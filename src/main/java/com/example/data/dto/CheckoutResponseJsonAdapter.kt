/*
 * Converts CheckoutResponse to and from JSON with Moshi. fromJson matches each key against the
 * options table and hands its value to a per-type delegate adapter. It also tracks in a bitmask
 * which parameters with defaults were seen, and that mask chooses between the plain constructor
 * and a cached reflective call to the Kotlin defaults constructor. toJson writes the same ten keys
 * through the same delegates. The delegates and the cached constructor are the only state, and
 * every call on one instance shares them.
 */
package com.example.data.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Defined in com/example/data/dto/CheckoutResponse.kt.
 */
internal class CheckoutResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<CheckoutResponse>() {
    /**
     * The position of a name in this list is what selectName returns, so the order must match the
     * when branches in fromJson, from 0 for order to 9 for billing_autofilled.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("order", "payment_url",
        "auto_login_url", "requires_payment", "payment_instructions", "payment_method",
        "payment_method_title", "destinatario_usado", "initial_status", "billing_autofilled")

    private val orderDtoAdapter: JsonAdapter<OrderDto> = moshi.adapter(OrderDto::class.java,
        emptySet(), "order")

    /**
     * Shared by payment_url, auto_login_url and initial_status. Its null result is stored as is,
     * while reads through the non-null adapters below turn a null into an error.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "paymentUrl")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
        emptySet(), "requiresPayment")

    private val nullablePaymentInstructionsAdapter: JsonAdapter<PaymentInstructions?> =
        moshi.adapter(PaymentInstructions::class.java, emptySet(), "paymentInstructions")

    /**
     * Used for both payment_method and payment_method_title, and a null read from either key is
     * rejected in fromJson.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "paymentMethod")

    private val nullableLongAdapter: JsonAdapter<Long?> =
        moshi.adapter(Long::class.javaObjectType, emptySet(), "destinatarioUsado")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "billingAutofilled")

    @Volatile
    private var constructorRef: Constructor<CheckoutResponse>? = null

    override fun toString(): String = buildString(38) {
            append("GeneratedJsonAdapter(").append("CheckoutResponse").append(')') }

    override fun fromJson(reader: JsonReader): CheckoutResponse {
        var orderValue: OrderDto? = null
        var paymentUrlValue: String? = null
        var autoLoginUrlValue: String? = null
        var requiresPaymentValue: Boolean = false
        var paymentInstructions: PaymentInstructions? = null
        var paymentMethodValue: String? = null
        var paymentMethodTitleValue: String? = null
        var destinatarioUsadoValue: Long? = null
        var initialStatus: String? = null
        var billingAutofilled: Boolean? = null
        // Starts with every bit set, and bit n stands for constructor parameter n. Each key with a
        // default clears its bit when read, while bit 0 (order, which has no default) stays set.
        // For example, a body with only order and payment_url leaves mask0 at 0xfffffffd.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip.
                    reader.skipName()
                    // Keys not in options are skipped together with their values, so extra backend
                    // fields do not fail parsing.
                    reader.skipValue()
                }
                // order clears no bit, and its absence is only caught when the result is built.
                0 -> {
                    // order
                    orderValue = orderDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("order",
                            "order", reader)
                }
                1 -> {
                    // payment_url
                    paymentUrlValue = nullableStringAdapter.fromJson(reader)
                    // A repeated key overwrites the earlier value and clears the same bit again,
                    // so the last occurrence wins.
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    // auto_login_url
                    autoLoginUrlValue = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    // requires_payment
                    requiresPaymentValue = booleanAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("requiresPayment", "requires_payment", reader)
                    // An explicit JSON null is an error here even though the property has a
                    // default. Only an absent key falls back to false.
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    // payment_instructions
                    paymentInstructions = nullablePaymentInstructionsAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    // payment_method
                    paymentMethodValue = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("paymentMethod", "payment_method", reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    // payment_method_title
                    paymentMethodTitleValue = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("paymentMethodTitle", "payment_method_title", reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    // destinatario_usado
                    destinatarioUsadoValue = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                8 -> {
                    // initial_status
                    initialStatus = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffeff.toInt()
                }
                9 -> {
                    // billing_autofilled
                    billingAutofilled = nullableBooleanAdapter.fromJson(reader)
                    // A JSON null is kept as null. An absent key instead leaves bit 9 set, so the
                    // declared default false applies.
                    mask0 = mask0 and 0xfffffdff.toInt()
                }
            }
        }
        reader.endObject()
        // This value is -1 with bits 1 to 9 cleared, so it matches only when all nine keys with
        // defaults appeared. The casts below then hold because bits 5 and 6 are cleared only after
        // a non-null read.
        if (mask0 == 0xfffffc01.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            @Suppress("UNCHECKED_CAST")
            return CheckoutResponse(
                order = orderValue ?: throw Util.missingProperty("order", "order", reader),
                paymentUrl = paymentUrlValue,
                autoLoginUrl = autoLoginUrlValue,
                requiresPayment = requiresPaymentValue,
                paymentInstructions = paymentInstructions,
                paymentMethod = paymentMethodValue as String,
                paymentMethodTitle = paymentMethodTitleValue as String,
                destinatarioUsado = destinatarioUsadoValue,
                initialStatus = initialStatus,
                billingAutofilled = billingAutofilled
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<CheckoutResponse> = this.constructorRef ?:
                    CheckoutResponse::class.java.getDeclaredConstructor(OrderDto::class.java,
                    String::class.java, String::class.java, Boolean::class.javaPrimitiveType,
                    PaymentInstructions::class.java, String::class.java, String::class.java,
                    Long::class.javaObjectType, String::class.java, Boolean::class.javaObjectType,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    // Caches the constructor so that later reads skip the reflective lookup.
                    this.constructorRef = it
                }
            // mask0 follows the ten values, and the defaults constructor replaces each argument
            // whose bit is still set with its declared default, so a missing payment_method
            // becomes an empty string. A missing order throws before the call is made.
            return localConstructor.newInstance(
                orderValue ?: throw Util.missingProperty("order", "order", reader),
                paymentUrlValue,
                autoLoginUrlValue,
                requiresPaymentValue,
                paymentInstructions,
                paymentMethodValue,
                paymentMethodTitleValue,
                destinatarioUsadoValue,
                initialStatus,
                billingAutofilled,
                mask0,
                null// DefaultConstructorMarker
            )
        }
    }

    /**
     * Writes all ten keys on every call, nullable ones included, in the data class order.
     */
    override fun toJson(writer: JsonWriter, value: CheckoutResponse?) {
        // A null response is refused, and callers that need null support wrap this adapter with
        // nullSafe.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("order")
        orderDtoAdapter.toJson(writer, value.order)
        writer.name("payment_url")
        nullableStringAdapter.toJson(writer, value.paymentUrl)
        writer.name("auto_login_url")
        nullableStringAdapter.toJson(writer, value.autoLoginUrl)
        writer.name("requires_payment")
        booleanAdapter.toJson(writer, value.requiresPayment)
        writer.name("payment_instructions")
        nullablePaymentInstructionsAdapter.toJson(writer, value.paymentInstructions)
        writer.name("payment_method")
        stringAdapter.toJson(writer, value.paymentMethod)
        writer.name("payment_method_title")
        stringAdapter.toJson(writer, value.paymentMethodTitle)
        writer.name("destinatario_usado")
        nullableLongAdapter.toJson(writer, value.destinatarioUsado)
        writer.name("initial_status")
        nullableStringAdapter.toJson(writer, value.initialStatus)
        writer.name("billing_autofilled")
        nullableBooleanAdapter.toJson(writer, value.billingAutofilled)
        writer.endObject()
    }
}
