/*
 * Reads and writes BundleItemDto as a JSON object, sending each value through a Moshi adapter
 * fetched once per instance. The eight keys whose properties have defaults clear a mask bit when
 * read. productId and name have no defaults, so their absence is caught after the object ends. A
 * complete object goes straight to the constructor, and any other object goes to the reflectively
 * found defaults constructor cached in constructorRef.
 */
package com.example.data.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("ClassName", "REDUNDANT_PROJECTION", "FunctionName", "RedundantExplicitType", "LocalVariableName", "PropertyName", "UNCHECKED_CAST")
class BundleItemDtoJsonAdapter(moshi: Moshi): JsonAdapter<BundleItemDto>() {

    /**
     * Positions here are what selectName returns and must stay aligned with the numbered branches
     * in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "product_id",
        "variation_id",
        "name",
        "quantity",
        "price",
        "line_total",
        "image",
        "in_stock",
        "optional",
        "hidden",
    )
    private val longAdapter: JsonAdapter<Long> = moshi.adapter<Long>(Long::class.java, emptySet(), "productId")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(), "name")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(), "quantity")
    /**
     * Boxed Double, so JSON null yields null; price and line_total share it, just as in_stock,
     * optional and hidden share booleanAdapter.
     */
    private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter<Double?>(Double::class.javaObjectType, emptySet(), "price")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java, emptySet(), "image")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.java, emptySet(), "inStock")

    @Volatile
    private var constructorRef: Constructor<BundleItemDto>? = null

    /**
     * 35 is the exact length of GeneratedJsonAdapter(BundleItemDto): 21 + 13 + 1.
     */
    override fun toString(): String {
        return buildString(35) {
            append("GeneratedJsonAdapter(").append("BundleItemDto").append(')')
        }
    }

    override fun fromJson(reader: JsonReader): BundleItemDto? {
        // productId and name start as null so a missing key can be detected. Other starting values
        // are ignored while their mask bit is set, so an absent quantity becomes the declared 1,
        // not this 0.
        var productId: Long? = null
        var variationId: Long? = 0L
        var name: String? = null
        var quantity: Int? = 0
        var price: Double? = null
        var lineTotal: Double? = null
        var image: String? = null
        var inStock: Boolean? = false
        var optional: Boolean? = false
        var hidden: Boolean? = false
        // Bit i matches constructor parameter i; bits 0 and 2, for productId and name, are never
        // cleared.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip.
                    reader.skipName()
                    // Unknown keys are skipped together with their values.
                    reader.skipValue()
                }
                0 -> {
                    // Required properties have no mask bit: a JSON null throws here via
                    // Util.unexpectedNull, while an absent key is reported later by
                    // Util.missingProperty.
                    productId = longAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("productId", "product_id", reader)
                }
                1 -> {
                    variationId = longAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("variationId", "variation_id", reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    name = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("name", "name", reader)
                }
                3 -> {
                    quantity = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("quantity", "quantity", reader)
                    mask0 = mask0 and 8.inv()
                }
                4 -> {
                    // An explicit null and an absent key end the same way, since price, line_total
                    // and image all declare null as their default.
                    price = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 16.inv()
                }
                5 -> {
                    lineTotal = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 32.inv()
                }
                6 -> {
                    image = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 64.inv()
                }
                7 -> {
                    inStock = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("inStock", "in_stock", reader)
                    mask0 = mask0 and 128.inv()
                }
                8 -> {
                    optional = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("optional", "optional", reader)
                    mask0 = mask0 and 256.inv()
                }
                9 -> {
                    hidden = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("hidden", "hidden", reader)
                    mask0 = mask0 and 512.inv()
                }
                else -> {
                }
            }
        }
        reader.endObject()
        // 0xfffffc05 is -1 with bits 1 and 3 through 9 cleared, reached only when all eight
        // defaulted keys appeared. Input with only product_id and name keeps mask0 at -1, so every
        // optional property takes its default.
        return if (mask0 == 0xfffffc05.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            BundleItemDto(
                productId = productId ?: throw Util.missingProperty("productId", "product_id", reader),
                variationId = variationId!!,
                name = name ?: throw Util.missingProperty("name", "name", reader),
                quantity = quantity!!,
                price = price,
                lineTotal = lineTotal,
                image = image,
                inStock = inStock!!,
                optional = optional!!,
                hidden = hidden!!,
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            val localConstructor: Constructor<BundleItemDto> = this.constructorRef ?:
                BundleItemDto::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType, Long::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType, Double::class.javaObjectType, Double::class.javaObjectType, String::class.java, Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
            // Arguments are evaluated in order, so a missing product_id or name throws only after
            // the constructor has been looked up and cached.
            localConstructor.newInstance(
                productId ?: throw Util.missingProperty("productId", "product_id", reader),
                variationId,
                name ?: throw Util.missingProperty("name", "name", reader),
                quantity,
                price,
                lineTotal,
                image,
                inStock,
                optional,
                hidden,
                mask0,
                /* DefaultConstructorMarker */ null
            )
        }
    }

    /**
     * A null value throws instead of writing JSON null; wrap with nullSafe() for that. All ten
     * keys are written in options order.
     */
    override fun toJson(writer: JsonWriter, value_: BundleItemDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("product_id")
        longAdapter.toJson(writer, value_.productId)
        writer.name("variation_id")
        longAdapter.toJson(writer, value_.variationId)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("quantity")
        intAdapter.toJson(writer, value_.quantity)
        writer.name("price")
        nullableDoubleAdapter.toJson(writer, value_.price)
        writer.name("line_total")
        nullableDoubleAdapter.toJson(writer, value_.lineTotal)
        writer.name("image")
        nullableStringAdapter.toJson(writer, value_.image)
        writer.name("in_stock")
        booleanAdapter.toJson(writer, value_.inStock)
        writer.name("optional")
        booleanAdapter.toJson(writer, value_.optional)
        writer.name("hidden")
        booleanAdapter.toJson(writer, value_.hidden)
        writer.endObject()
    }
}
