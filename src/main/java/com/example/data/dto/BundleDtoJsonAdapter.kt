/*
 * Converts BundleDto to and from a JSON object with snake_case keys, passing each value through a
 * Moshi adapter fetched once when this adapter is built. Reading matches keys by index against
 * options and records in a bit mask which properties appeared. It then calls the BundleDto
 * constructor directly if all nine appeared, and otherwise the Kotlin defaults constructor, found
 * by reflection and cached in constructorRef. Writing always emits all nine keys in a fixed order.
 */
package com.example.data.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("ClassName", "REDUNDANT_PROJECTION", "FunctionName", "RedundantExplicitType", "LocalVariableName", "PropertyName", "UNCHECKED_CAST")
class BundleDtoJsonAdapter(moshi: Moshi): JsonAdapter<BundleDto>() {

    /**
     * selectName returns a key's position in this list, so the order must match the numbered
     * branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "is_bundle",
        "items_count",
        "total_units",
        "items",
        "total_items_price",
        "bundle_price",
        "discount",
        "discount_pct",
        "editable",
    )
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.java, emptySet(), "isBundle")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(), "itemsCount")
    private val listOfBundleItemDtoAdapter: JsonAdapter<List<BundleItemDto>> = moshi.adapter<List<BundleItemDto>>(Types.newParameterizedType(List::class.java, BundleItemDto::class.java), emptySet(), "items")
    /**
     * Boxed Double, so JSON null decodes to null; all four price and discount keys share this
     * adapter.
     */
    private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter<Double?>(Double::class.javaObjectType, emptySet(), "totalItemsPrice")

    @Volatile
    private var constructorRef: Constructor<BundleDto>? = null

    /**
     * 31 is the exact length of GeneratedJsonAdapter(BundleDto): 21 + 9 + 1 characters.
     */
    override fun toString(): String {
        return buildString(31) {
            append("GeneratedJsonAdapter(").append("BundleDto").append(')')
        }
    }

    override fun fromJson(reader: JsonReader): BundleDto? {
        // Starting values only fill argument slots: while a property's mask bit stays set, the
        // defaults constructor uses its declared default instead.
        var isBundle: Boolean? = false
        var itemsCount: Int? = 0
        var totalUnits: Int? = 0
        var items: List<BundleItemDto>? = null
        var totalItemsPrice: Double? = null
        var bundlePrice: Double? = null
        var discount: Double? = null
        var discountPct: Double? = null
        var editable: Boolean? = false
        // Bit i stands for constructor parameter i; -1 marks all nine as not yet read.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip.
                    reader.skipName()
                    // Unmatched keys are dropped with their whole value, so extra fields never
                    // fail decoding.
                    reader.skipValue()
                }
                0 -> {
                    isBundle = booleanAdapter.fromJson(reader)
                    // An explicit JSON null for a non-null property throws, naming both the
                    // property and the key, rather than falling back to the default.
                    if (isBundle == null) {
                        throw Util.unexpectedNull("isBundle", "is_bundle", reader)
                    }
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    itemsCount = intAdapter.fromJson(reader)
                    if (itemsCount == null) {
                        throw Util.unexpectedNull("itemsCount", "items_count", reader)
                    }
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    totalUnits = intAdapter.fromJson(reader)
                    if (totalUnits == null) {
                        throw Util.unexpectedNull("totalUnits", "total_units", reader)
                    }
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    items = listOfBundleItemDtoAdapter.fromJson(reader)
                    if (items == null) {
                        throw Util.unexpectedNull("items", "items", reader)
                    }
                    mask0 = mask0 and 8.inv()
                }
                4 -> {
                    // JSON null is accepted and still clears the bit, so an explicit null replaces
                    // whatever default the property declares, while an absent key keeps it.
                    totalItemsPrice = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 16.inv()
                }
                5 -> {
                    bundlePrice = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 32.inv()
                }
                6 -> {
                    discount = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 64.inv()
                }
                7 -> {
                    discountPct = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 128.inv()
                }
                8 -> {
                    editable = booleanAdapter.fromJson(reader)
                    if (editable == null) {
                        throw Util.unexpectedNull("editable", "editable", reader)
                    }
                    mask0 = mask0 and 256.inv()
                }
                else -> {
                }
            }
        }
        reader.endObject()
        // 0xfffffe00 has exactly bits 0 to 8 cleared, so it matches only when all nine keys were
        // read. Input with only is_bundle and items clears bits 0 and 3, leaving 0xfffffff6, so
        // the reflective path runs.
        if (mask0 == 0xfffffe00.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return BundleDto(
                isBundle = isBundle!!,
                itemsCount = itemsCount!!,
                totalUnits = totalUnits!!,
                items = items!!,
                totalItemsPrice = totalItemsPrice,
                bundlePrice = bundlePrice,
                discount = discount,
                discountPct = discountPct,
                editable = editable!!,
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            val localConstructor: Constructor<BundleDto> = this.constructorRef ?:
                BundleDto::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, List::class.java, Double::class.javaObjectType, Double::class.javaObjectType, Double::class.javaObjectType, Double::class.javaObjectType, Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
            // mask0 tells this constructor which arguments to replace with declared defaults; the
            // final null fills its DefaultConstructorMarker parameter.
            return localConstructor.newInstance(
                isBundle,
                itemsCount,
                totalUnits,
                items,
                totalItemsPrice,
                bundlePrice,
                discount,
                discountPct,
                editable,
                mask0,
                /* DefaultConstructorMarker */ null
            )
        }
    }

    /**
     * A null value throws instead of writing JSON null; wrapping this adapter with nullSafe()
     * handles that case. Null prices are passed to the writer as they are.
     */
    override fun toJson(writer: JsonWriter, value_: BundleDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("is_bundle")
        booleanAdapter.toJson(writer, value_.isBundle)
        writer.name("items_count")
        intAdapter.toJson(writer, value_.itemsCount)
        writer.name("total_units")
        intAdapter.toJson(writer, value_.totalUnits)
        writer.name("items")
        listOfBundleItemDtoAdapter.toJson(writer, value_.items)
        writer.name("total_items_price")
        nullableDoubleAdapter.toJson(writer, value_.totalItemsPrice)
        writer.name("bundle_price")
        nullableDoubleAdapter.toJson(writer, value_.bundlePrice)
        writer.name("discount")
        nullableDoubleAdapter.toJson(writer, value_.discount)
        writer.name("discount_pct")
        nullableDoubleAdapter.toJson(writer, value_.discountPct)
        writer.name("editable")
        booleanAdapter.toJson(writer, value_.editable)
        writer.endObject()
    }
}
