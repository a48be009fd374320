/*
 * Converts between JSON objects and ShippingZoneMethodDto by mapping eight snake_case keys onto
 * the DTO's properties. fromJson reads the object once and sends each key matched against options
 * to a delegate adapter that Moshi supplies at construction. Each key it sees clears one bit of
 * mask0. If every key was present it calls the primary constructor directly. Otherwise it finds
 * the constructor that applies defaults, caches it in constructorRef and passes it the mask, so
 * missing properties get their declared defaults. toJson writes all eight keys back.
 */
package com.example.data.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class ShippingZoneMethodDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ShippingZoneMethodDto>() {
    /**
     * The order here fixes the index selectName returns below, from instance_id at 0 to settings
     * at 7, and index n owns bit (1 shl n) of mask0.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("instance_id", "id", "method_id",
            "title", "enabled", "method_title", "method_description", "settings")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
            emptySet(), "instanceId")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "id")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
            emptySet(), "enabled")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "methodTitle")

    private val mapOfStringStringAdapter: JsonAdapter<Map<String, String>> =
            moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
            String::class.java), emptySet(), "settings")

    @Volatile
    private var constructorRef: Constructor<ShippingZoneMethodDto>? = null

    override fun toString(): String = buildString(43) {
        append("GeneratedJsonAdapter(").append("ShippingZoneMethodDto").append(')') }

    override fun fromJson(reader: JsonReader): ShippingZoneMethodDto? {
        // instanceId and enabled start with non-null placeholders because they fill primitive long
        // and boolean slots of the reflective constructor, which cannot take null. When their key
        // is absent, the mask bit stays set and the declared default (true for enabled) replaces
        // the placeholder.
        var instanceId: Long? = 0L
        var id: String? = null
        var methodId: String? = null
        var title: String? = null
        var enabled: Boolean? = false
        var methodTitle: String? = null
        var methodDescription: String? = null
        var settings: Map<String, String>? = null
        // All 32 bits start set, and a set bit means the key was not seen and the default applies.
        // For example, reading only id and title gives -1 and ~0x2 and ~0x8 = 0xFFFFFFF5.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Keys outside options are dropped together with their whole value, so extra
                    // fields do not make parsing fail.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null for a non-nullable property throws through Util.unexpectedNull
                    // instead of falling back to the default. If a key appears twice, the later
                    // value overwrites the earlier one.
                    instanceId = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("instanceId",
                            "instance_id", reader)

                    mask0 = mask0 and 0x00000001.inv()
                }
                1 -> {
                    id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                            reader)

                    mask0 = mask0 and 0x00000002.inv()
                }
                2 -> {
                    methodId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("methodId",
                            "method_id", reader)

                    mask0 = mask0 and 0x00000004.inv()
                }
                3 -> {
                    title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title",
                            "title", reader)

                    mask0 = mask0 and 0x00000008.inv()
                }
                4 -> {
                    enabled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("enabled",
                            "enabled", reader)

                    mask0 = mask0 and 0x00000010.inv()
                }
                5 -> {
                    // method_title and method_description accept JSON null. An explicit null still
                    // clears the bit, so the null is kept rather than replaced by the default.
                    methodTitle = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000020.inv()
                }
                6 -> {
                    methodDescription = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000040.inv()
                }
                7 -> {
                    settings = mapOfStringStringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("settings", "settings", reader)

                    mask0 = mask0 and 0x00000080.inv()
                }
                else -> {
                }
            }
        }
        reader.endObject()
        // 0xFFFFFF00 means all eight low bits were cleared, so every key was read and each
        // non-null value was already checked; the !! operators below rely on this.
        if (mask0 == 0xffffff00.toInt()) {
            @Suppress("UNCHECKED_CAST")
            return ShippingZoneMethodDto(
                instanceId = instanceId!!,
                id = id!!,
                methodId = methodId!!,
                title = title!!,
                enabled = enabled!!,
                methodTitle = methodTitle,
                methodDescription = methodDescription,
                settings = settings!!
            )
        }
        // Finds the constructor Kotlin provides for default arguments: the eight declared
        // parameters, then the int mask, then a marker parameter that is passed as null.
        val localConstructor: Constructor<ShippingZoneMethodDto> = this.constructorRef ?:
                ShippingZoneMethodDto::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType,
                String::class.java, String::class.java, String::class.java, Boolean::class.javaPrimitiveType,
                String::class.java, String::class.java, Map::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // Argument positions must match the parameter list given to getDeclaredConstructor. With
        // the example mask 0xFFFFFFF5, only id and title come from these arguments and the rest
        // use defaults.
        return localConstructor.newInstance(instanceId, id, methodId, title, enabled, methodTitle,
                methodDescription, settings, mask0, null)
    }

    override fun toJson(writer: JsonWriter, `value`: ShippingZoneMethodDto?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every property is written on each call, including ones still holding defaults, in the
        // same key order as options.
        writer.beginObject()
        writer.name("instance_id")
        longAdapter.toJson(writer, value.instanceId)
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("method_id")
        stringAdapter.toJson(writer, value.methodId)
        writer.name("title")
        stringAdapter.toJson(writer, value.title)
        writer.name("enabled")
        booleanAdapter.toJson(writer, value.enabled)
        writer.name("method_title")
        nullableStringAdapter.toJson(writer, value.methodTitle)
        writer.name("method_description")
        nullableStringAdapter.toJson(writer, value.methodDescription)
        writer.name("settings")
        mapOfStringStringAdapter.toJson(writer, value.settings)
        writer.endObject()
    }
}
