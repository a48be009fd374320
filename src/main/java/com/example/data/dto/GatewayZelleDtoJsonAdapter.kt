/*
 * Converts between GatewayZelleDto and a JSON object with eight snake_case string keys, using one
 * shared nullable string adapter in both directions. fromJson walks the object once, storing each
 * known value and clearing that key's bit in a mask. If every key was seen, it calls the
 * constructor directly; otherwise it uses a cached reflective constructor that applies the
 * declared defaults. toJson writes the same eight names in a fixed order.
 */
package com.example.data.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class GatewayZelleDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<GatewayZelleDto>() {
    /**
     * The index order here must match the when branches in fromJson: selectName returns 0 for
     * account_name through 7 for whatsapp_number, and -1 for any other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("account_name", "account_holder",
            "email", "phone", "token", "logo_url", "zelle_url", "whatsapp_number")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "accountName")

    /**
     * Caches the reflective constructor after its first lookup; concurrent first calls may each
     * look it up and store it.
     */
    @Volatile
    private var constructorRef: Constructor<GatewayZelleDto>? = null

    override fun toString(): String = "GeneratedJsonAdapter(GatewayZelleDto)"

    override fun fromJson(reader: JsonReader): GatewayZelleDto {
        var accountName: String? = null
        var accountHolder: String? = null
        var email: String? = null
        var phone: String? = null
        var token: String? = null
        var logoUrl: String? = null
        var zelleUrl: String? = null
        var whatsappNumber: String? = null
        // All 32 bits start set, and reading a key clears its bit (bit 0 for account_name up to
        // bit 7 for whatsapp_number), so any low bit still set marks a key that was absent.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Consumes an unknown key together with its whole value, nested content
                    // included, so reading resumes at the next name.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null still clears the bit, and a repeated key overwrites
                    // the earlier value.
                    accountName = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    accountHolder = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    email = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    phone = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    token = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    logoUrl = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    zelleUrl = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    whatsappNumber = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                else -> {
                }
            }
        }
        reader.endObject()
        // Equal only when all eight low bits are cleared, meaning every key appeared, so every
        // argument is supplied and no default is needed.
        if (mask0 == 0xffffff00.toInt()) {
            return GatewayZelleDto(
                accountName = accountName,
                accountHolder = accountHolder,
                email = email,
                phone = phone,
                token = token,
                logoUrl = logoUrl,
                zelleUrl = zelleUrl,
                whatsappNumber = whatsappNumber
            )
        }
        // Example: a body with only email leaves mask0 at 0xfffffffb, so this constructor sees the
        // other seven bits set and uses those parameters' declared defaults, while email takes the
        // value that was read.
        val localConstructor: Constructor<GatewayZelleDto> = this.constructorRef ?:
                GatewayZelleDto::class.java.getDeclaredConstructor(String::class.java,
                String::class.java, String::class.java, String::class.java, String::class.java,
                String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it
                }
        // The trailing null fills the marker parameter of that constructor signature.
        return localConstructor.newInstance(
            accountName,
            accountHolder,
            email,
            phone,
            token,
            logoUrl,
            zelleUrl,
            whatsappNumber,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value_: GatewayZelleDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // A null property is passed on as null; whether the name then appears depends on the
        // writer's serializeNulls setting.
        writer.name("account_name")
        nullableStringAdapter.toJson(writer, value_.accountName)
        writer.name("account_holder")
        nullableStringAdapter.toJson(writer, value_.accountHolder)
        writer.name("email")
        nullableStringAdapter.toJson(writer, value_.email)
        writer.name("phone")
        nullableStringAdapter.toJson(writer, value_.phone)
        writer.name("token")
        nullableStringAdapter.toJson(writer, value_.token)
        writer.name("logo_url")
        nullableStringAdapter.toJson(writer, value_.logoUrl)
        writer.name("zelle_url")
        nullableStringAdapter.toJson(writer, value_.zelleUrl)
        writer.name("whatsapp_number")
        nullableStringAdapter.toJson(writer, value_.whatsappNumber)
        writer.endObject()
    }
}
