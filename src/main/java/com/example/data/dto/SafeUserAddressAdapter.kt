/*
 * Reads a user address leniently, turning any JSON value that is not an object into null instead
 * of failing, and writes a UserAddressDto back as an object. Inside an object, every value is
 * consumed before its key is matched. Nulls and nested structures are skipped, and numbers and
 * booleans become strings. Unknown keys are read and dropped.
 */
package com.example.data.dto

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson

class SafeUserAddressAdapter {
    @FromJson
    fun fromJson(reader: JsonReader): UserAddressDto? {
        // Every branch consumes the current value, so the reader is left at the next token even
        // when null is returned; for example, a plain string or an empty array yields null.
        return when (reader.peek()) {
            JsonReader.Token.STRING -> {
                reader.nextString()
                null
            }
            JsonReader.Token.NULL -> {
                reader.nextNull<Unit>()
                null
            }
            JsonReader.Token.BEGIN_ARRAY -> {
                reader.skipValue()
                null
            }
            JsonReader.Token.BEGIN_OBJECT -> {
                // The two name fields start as empty strings and stay that way when their key is
                // missing, null or not a scalar; all other fields stay null in those cases.
                var firstName = ""
                var lastName = ""
                var phone: String? = null
                var email: String? = null
                var company: String? = null
                var postcode: String? = null
                var address1: String? = null
                var address1Alt: String? = null
                var address2: String? = null
                var address2Alt: String? = null
                var address: String? = null
                var city: String? = null
                var state: String? = null
                var country: String? = null

                reader.beginObject()
                while (reader.hasNext()) {
                    val name = reader.nextName()
                    // A null value is consumed and its key ignored, so the field keeps its
                    // starting value.
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.nextNull<Unit>()
                        continue
                    }

                    // A NUMBER is read as its text, so 28001 becomes "28001", and true becomes
                    // "true"; objects and arrays are skipped and give null.
                    val valStr = when (reader.peek()) {
                        JsonReader.Token.STRING, JsonReader.Token.NUMBER -> reader.nextString()
                        JsonReader.Token.BOOLEAN -> reader.nextBoolean().toString()
                        else -> {
                            reader.skipValue()
                            null
                        }
                    }

                    // The value is already consumed, so unmatched names need no skip, and a
                    // repeated key keeps its last value; address_1 and address1 fill separate
                    // fields.
                    when (name) {
                        "first_name" -> firstName = valStr ?: ""
                        "last_name" -> lastName = valStr ?: ""
                        "phone" -> phone = valStr
                        "email" -> email = valStr
                        "company" -> company = valStr
                        "postcode" -> postcode = valStr
                        "address_1" -> address1 = valStr
                        "address1" -> address1Alt = valStr
                        "address_2" -> address2 = valStr
                        "address2" -> address2Alt = valStr
                        "address" -> address = valStr
                        "city" -> city = valStr
                        "state" -> state = valStr
                        "country" -> country = valStr
                    }
                }
                reader.endObject()

                // The arguments are positional and must follow UserAddressDto's parameter order.
                UserAddressDto(
                    firstName,
                    lastName,
                    phone,
                    email,
                    company,
                    postcode,
                    address1,
                    address1Alt,
                    address2,
                    address2Alt,
                    address,
                    city,
                    state,
                    country
                )
            }
            else -> {
                reader.skipValue()
                null
            }
        }
    }

    /**
     * A null address is written as JSON null.
     */
    @ToJson
    fun toJson(writer: JsonWriter, value: UserAddressDto?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        writer.name("first_name").value(value.firstName)
        writer.name("last_name").value(value.lastName)
        writer.name("phone").value(value.phone)
        writer.name("email").value(value.email)
        writer.name("company").value(value.company)
        writer.name("postcode").value(value.postcode)
        // address1Alt and address2Alt are not written, so values read from the address1 and
        // address2 keys do not appear in the output.
        writer.name("address").value(value.address)
        writer.name("address_1").value(value.address1)
        writer.name("address_2").value(value.address2)
        writer.name("city").value(value.city)
        writer.name("state").value(value.state)
        writer.name("country").value(value.country)
        writer.endObject()
    }
}
