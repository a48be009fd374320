/*
 * Converts the payment_instructions JSON value to and from PaymentInstructions through Moshi's
 * @FromJson and @ToJson hooks on a plain class. Reading peeks at the next token and accepts null,
 * a bare string or an object. It turns loose encodings of the amount, the flag and the count into
 * defaults instead of failing. Writing emits a compact object that leaves out null strings and
 * default flag values, and reading turns those missing keys back into the same defaults.
 */
package com.example.data.dto

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson

/**
 * Acepta las variantes de `payment_instructions`:
 *   - `null` → null
 *   - `string` → texto libre como nota, con `type` = "text"
 *   - `object` → payload estructurado
 *   - cualquier otro valor se omite → null
 */
class PaymentInstructionsAdapter {

    @FromJson
    fun fromJson(reader: JsonReader): PaymentInstructions? {
        // This line only peeks, and each branch then consumes exactly one JSON value so the
        // surrounding parser stays aligned. Arrays, numbers and booleans fall to the last branch,
        // which skips the value and yields null, so 42 becomes null instead of an error.
        return when (reader.peek()) {
            JsonReader.Token.NULL -> reader.nextNull()
            // A bare string becomes a text note. For example, "Pay at the counter" gives type
            // "text" and that note, with every other field left at the constructor defaults of
            // PaymentInstructions.
            JsonReader.Token.STRING -> PaymentInstructions(type = "text", note = reader.nextString())
            JsonReader.Token.BEGIN_OBJECT -> {
                // These are the values used when a key is absent; type falls back to "text", the
                // same value the string form uses.
                var type: String = "text"
                var note: String? = null
                var accountName: String? = null
                var accountHolder: String? = null
                var email: String? = null
                var phone: String? = null
                var token: String? = null
                // amount stays 0.0 when the key is missing, null, or a string that does not parse.
                var amount: Double = 0.0
                var currency: String? = null
                var orderNumber: String? = null
                var zelleUrl: String? = null
                var logoUrl: String? = null
                var whatsappNumber: String? = null
                var whatsappRequested: Boolean = false
                var whatsappRequestedCount: Int = 0

                // beginObject here and endObject after the loop must stay paired, or the reader's
                // nesting state is wrong for whatever follows.
                reader.beginObject()
                while (reader.hasNext()) {
                    // Key order does not matter, and a repeated key keeps its last value. Unknown
                    // keys go to skipValue, which also skips a nested object or array whole.
                    when (reader.nextName()) {
                        "type" -> type = reader.nextString()
                        "note" -> note = reader.nextStringOrNull()
                        "account_name" -> accountName = reader.nextStringOrNull()
                        "account_holder" -> accountHolder = reader.nextStringOrNull()
                        "email" -> email = reader.nextStringOrNull()
                        "phone" -> phone = reader.nextStringOrNull()
                        "token" -> token = reader.nextStringOrNull()
                        "amount" -> amount = when (reader.peek()) {
                            // This accepts null and quoted or bare numbers, so "12.50" gives 12.5
                            // and "abc" gives 0.0. The null must be consumed explicitly to advance
                            // the reader.
                            JsonReader.Token.NULL -> { reader.nextNull<Unit>(); 0.0 }
                            JsonReader.Token.STRING -> reader.nextString().toDoubleOrNull() ?: 0.0
                            else -> reader.nextDouble()
                        }
                        "currency" -> currency = reader.nextStringOrNull()
                        "order_number" -> orderNumber = reader.nextStringOrNull()
                        "zelle_url" -> zelleUrl = reader.nextStringOrNull()
                        "logo_url" -> logoUrl = reader.nextStringOrNull()
                        "whatsapp_number" -> whatsappNumber = reader.nextStringOrNull()
                        "whatsapp_requested" -> whatsappRequested = when (reader.peek()) {
                            // The flag is read leniently: null gives false, 2 gives true and 0
                            // gives false. Strings go through Kotlin toBoolean, so only "true" in
                            // any letter case is true and "1" is false.
                            JsonReader.Token.NULL -> { reader.nextNull<Unit>(); false }
                            JsonReader.Token.BOOLEAN -> reader.nextBoolean()
                            JsonReader.Token.NUMBER -> reader.nextInt() != 0
                            else -> reader.nextString().toBoolean()
                        }
                        "whatsapp_requested_count" -> whatsappRequestedCount = when (reader.peek()) {
                            // A count of 3 or "3" gives 3, and "x" gives 0. nextInt throws if a
                            // number such as 1.5 cannot be held exactly as an Int.
                            JsonReader.Token.NULL -> { reader.nextNull<Unit>(); 0 }
                            JsonReader.Token.NUMBER -> reader.nextInt()
                            else -> reader.nextString().toIntOrNull() ?: 0
                        }
                        else -> reader.skipValue()
                    }
                }
                reader.endObject()
                // This return leaves fromJson directly from inside the when branch, after
                // endObject has closed the object.
                return PaymentInstructions(
                    type = type,
                    accountName = accountName,
                    accountHolder = accountHolder,
                    email = email,
                    phone = phone,
                    token = token,
                    amount = amount,
                    currency = currency,
                    orderNumber = orderNumber,
                    zelleUrl = zelleUrl,
                    logoUrl = logoUrl,
                    note = note,
                    whatsappNumber = whatsappNumber,
                    whatsappRequested = whatsappRequested,
                    whatsappRequestedCount = whatsappRequestedCount,
                )
            }
            else -> { reader.skipValue(); null }
        }
    }

    /**
     * Writes the reverse shape: a null value becomes JSON null. Otherwise it writes an object that
     * always has type and amount and adds each other key only when it carries data.
     */
    @ToJson
    fun toJson(writer: JsonWriter, value: PaymentInstructions?) {
        if (value == null) { writer.nullValue(); return }
        writer.beginObject()
        writer.name("type").value(value.type)
        value.note?.let { writer.name("note").value(it) }
        value.accountName?.let { writer.name("account_name").value(it) }
        value.accountHolder?.let { writer.name("account_holder").value(it) }
        value.email?.let { writer.name("email").value(it) }
        value.phone?.let { writer.name("phone").value(it) }
        value.token?.let { writer.name("token").value(it) }
        // amount is written even at 0.0, unlike the optional strings, because it is a non-null
        // Double.
        writer.name("amount").value(value.amount)
        value.currency?.let { writer.name("currency").value(it) }
        value.orderNumber?.let { writer.name("order_number").value(it) }
        value.zelleUrl?.let { writer.name("zelle_url").value(it) }
        value.logoUrl?.let { writer.name("logo_url").value(it) }
        value.whatsappNumber?.let { writer.name("whatsapp_number").value(it) }
        // Dropping a false flag or a count of 0 loses nothing, because reading restores those
        // defaults when the keys are absent. A negative count such as -1 is also dropped and reads
        // back as 0.
        if (value.whatsappRequested) writer.name("whatsapp_requested").value(true)
        if (value.whatsappRequestedCount > 0)
            writer.name("whatsapp_requested_count").value(value.whatsappRequestedCount)
        writer.endObject()
    }

    // Lee un string o consume un null JSON.
    private fun JsonReader.nextStringOrNull(): String? =
        if (peek() == JsonReader.Token.NULL) nextNull() else nextString()
}
