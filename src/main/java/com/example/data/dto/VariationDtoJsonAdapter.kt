/*
 * Reads and writes VariationDto as a JSON object keyed by snake_case names, and hands each value
 * to a child adapter obtained from Moshi. fromJson matches each name against a fixed options table
 * and stores the value in a local. For each defaulted parameter it sees, it clears one bit of an
 * int mask. The mask then chooses between the plain constructor and a Kotlin defaults constructor
 * found by reflection and cached in a shared field. toJson writes all eighteen properties in the
 * same order as the options table.
 */
package com.example.data.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class VariationDtoJsonAdapter(moshi: Moshi) : JsonAdapter<VariationDto>() {

    /**
     * selectName returns a position in this list, so the order must match the when branches in
     * fromJson: "id" is 0 and "description" is 17.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "sku",
        "attributes",
        "attributes_full",
        "price",
        "regular_price",
        "sale_price",
        "display_price",
        "on_sale",
        "price_html",
        "in_stock",
        "stock",
        "stock_status",
        "manage_stock",
        "image",
        "weight",
        "dimensions",
        "description"
    )

    private val longAdapter: JsonAdapter<Long> = moshi.adapter<Long>(
        Long::class.javaPrimitiveType!!,
        emptySet(),
        "id"
    )

    /**
     * This adapter serves both sku and stock_status; likewise, nullableDoubleAdapter serves all
     * four price fields and booleanAdapter the three flag fields.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(
        String::class.java,
        emptySet(),
        "sku"
    )

    private val mapOfStringStringAdapter: JsonAdapter<Map<String, String>> =
        moshi.adapter<Map<String, String>>(
            Types.newParameterizedType(
                Map::class.java,
                String::class.java,
                String::class.java
            ),
            emptySet(),
            "attributes"
        )

    /**
     * The element type travels in the parameterized List type, so each list item is read through
     * Moshi's adapter for AttributeFullDto.
     */
    private val listOfAttributeFullDtoAdapter: JsonAdapter<List<AttributeFullDto>> =
        moshi.adapter<List<AttributeFullDto>>(
            Types.newParameterizedType(List::class.java, AttributeFullDto::class.java),
            emptySet(),
            "attributesFull"
        )

    /**
     * Uses the boxed Double (javaObjectType) rather than the primitive, so a JSON null can be kept
     * as a Kotlin null price.
     */
    private val nullableDoubleAdapter: JsonAdapter<Double?> =
        moshi.adapter<Double?>(Double::class.javaObjectType, emptySet(), "price")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(
        Boolean::class.javaPrimitiveType!!,
        emptySet(),
        "onSale"
    )

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter<String?>(String::class.java, emptySet(), "priceHtml")

    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter<Int?>(Int::class.javaObjectType, emptySet(), "stock")

    private val nullableDimensionsDtoAdapter: JsonAdapter<DimensionsDto?> =
        moshi.adapter<DimensionsDto?>(DimensionsDto::class.java, emptySet(), "dimensions")

    @Volatile
    private var constructorRef: Constructor<VariationDto>? = null

    override fun toString(): String = "GeneratedJsonAdapter(" + "VariationDto" + ")"

    /**
     * Any name not in options is skipped together with its value, and a repeated name overwrites
     * the earlier value. A field absent from the JSON keeps its initial local value, and its mask
     * bit stays set.
     */
    override fun fromJson(reader: JsonReader): VariationDto {
        var id: Long? = null
        var sku: String? = null
        var attributes: Map<String, String>? = null
        var attributesFull: List<AttributeFullDto>? = null
        var price: Double? = null
        var regularPrice: Double? = null
        var salePrice: Double? = null
        var displayPrice: Double? = null
        // The three Boolean locals start as false instead of null because the reflective call
        // passes them to primitive boolean parameters, which cannot take null. When the key is
        // absent, the set mask bit makes the constructor use the parameter's default instead of
        // this false.
        var onSale: Boolean? = false
        var priceHtml: String? = null
        var inStock: Boolean? = false
        var stock: Int? = null
        var stockStatus: String? = null
        var manageStock: Boolean? = false
        var image: String? = null
        var weight: String? = null
        var dimensions: DimensionsDto? = null
        var description: String? = null
        // Bit i stands for constructor parameter i, and -1 starts with every bit set, meaning
        // nothing has been read. Bit 0 (id) is never cleared, because id is required and is
        // checked on its own when the object is built.
        var mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    id = longAdapter.fromJson(reader)
                    if (id == null) {
                        throw Util.unexpectedNull("id", "id", reader)
                    }
                }
                1 -> {
                    sku = stringAdapter.fromJson(reader)
                    if (sku == null) {
                        throw Util.unexpectedNull("sku", "sku", reader)
                    }
                    // 0xfffffffd is all ones except 0x2, so this clears bit 1; each later branch
                    // clears the next bit up, ending with bit 17 for description. In the branches
                    // with a null check, the bit is cleared only after that check passes.
                    mask = mask and 0xfffffffd.toInt()
                }
                2 -> {
                    attributes = mapOfStringStringAdapter.fromJson(reader)
                    if (attributes == null) {
                        throw Util.unexpectedNull("attributes", "attributes", reader)
                    }
                    mask = mask and 0xfffffffb.toInt()
                }
                3 -> {
                    attributesFull = listOfAttributeFullDtoAdapter.fromJson(reader)
                    if (attributesFull == null) {
                        throw Util.unexpectedNull(
                            "attributesFull", "attributes_full", reader
                        )
                    }
                    mask = mask and 0xfffffff7.toInt()
                }
                4 -> {
                    // Nullable fields accept a JSON null and still clear their bit, so an explicit
                    // null is passed through instead of the parameter's default.
                    price = nullableDoubleAdapter.fromJson(reader)
                    mask = mask and 0xffffffef.toInt()
                }
                5 -> {
                    regularPrice = nullableDoubleAdapter.fromJson(reader)
                    mask = mask and 0xffffffdf.toInt()
                }
                6 -> {
                    salePrice = nullableDoubleAdapter.fromJson(reader)
                    mask = mask and 0xffffffbf.toInt()
                }
                7 -> {
                    displayPrice = nullableDoubleAdapter.fromJson(reader)
                    mask = mask and 0xffffff7f.toInt()
                }
                8 -> {
                    onSale = booleanAdapter.fromJson(reader)
                    if (onSale == null) {
                        throw Util.unexpectedNull("onSale", "on_sale", reader)
                    }
                    mask = mask and 0xfffffeff.toInt()
                }
                9 -> {
                    priceHtml = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffdff.toInt()
                }
                10 -> {
                    inStock = booleanAdapter.fromJson(reader)
                    if (inStock == null) {
                        throw Util.unexpectedNull("inStock", "in_stock", reader)
                    }
                    mask = mask and 0xfffffbff.toInt()
                }
                11 -> {
                    stock = nullableIntAdapter.fromJson(reader)
                    mask = mask and 0xfffff7ff.toInt()
                }
                12 -> {
                    stockStatus = stringAdapter.fromJson(reader)
                    if (stockStatus == null) {
                        throw Util.unexpectedNull(
                            "stockStatus", "stock_status", reader
                        )
                    }
                    mask = mask and 0xffffefff.toInt()
                }
                13 -> {
                    manageStock = booleanAdapter.fromJson(reader)
                    if (manageStock == null) {
                        throw Util.unexpectedNull(
                            "manageStock", "manage_stock", reader
                        )
                    }
                    mask = mask and 0xffffdfff.toInt()
                }
                14 -> {
                    image = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xffffbfff.toInt()
                }
                15 -> {
                    weight = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xffff7fff.toInt()
                }
                16 -> {
                    dimensions = nullableDimensionsDtoAdapter.fromJson(reader)
                    mask = mask and 0xfffeffff.toInt()
                }
                17 -> {
                    description = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffdffff.toInt()
                }
                else -> {
                    // unreachable
                }
            }
        }
        reader.endObject()
        // 0xfffc0001 has bits 1 through 17 cleared and bit 0 plus bits 18 to 31 set, which is
        // exactly the state after all seventeen defaulted keys were read. In that case the
        // constructor is called directly, and each !! meets a value stored after its null check.
        // For example, a body holding only "id" and "sku" leaves the mask at 0xfffffffd, so the
        // reflective branch runs.
        if (mask == 0xfffc0001.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            @Suppress("UNCHECKED_CAST")
            return VariationDto(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                sku = sku!!,
                attributes = attributes!!,
                attributesFull = attributesFull!!,
                price = price,
                regularPrice = regularPrice,
                salePrice = salePrice,
                displayPrice = displayPrice,
                onSale = onSale!!,
                priceHtml = priceHtml,
                inStock = inStock!!,
                stock = stock,
                stockStatus = stockStatus!!,
                manageStock = manageStock!!,
                image = image,
                weight = weight,
                dimensions = dimensions,
                description = description
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<VariationDto> =
            this.constructorRef ?: VariationDto::class.java.getDeclaredConstructor(
                *arrayOf(
                    Long::class.javaPrimitiveType!!,
                    String::class.java,
                    Map::class.java,
                    List::class.java,
                    Double::class.javaObjectType,
                    Double::class.javaObjectType,
                    Double::class.javaObjectType,
                    Double::class.javaObjectType,
                    Boolean::class.javaPrimitiveType!!,
                    String::class.java,
                    Boolean::class.javaPrimitiveType!!,
                    Int::class.javaObjectType,
                    String::class.java,
                    Boolean::class.javaPrimitiveType!!,
                    String::class.java,
                    String::class.java,
                    DimensionsDto::class.java,
                    String::class.java, Int::class.javaPrimitiveType!!,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                )
            ).also { this.constructorRef = it }
            // The lookup asks for the eighteen property types followed by an int mask and
            // DefaultConstructorMarker, the shape Kotlin gives a defaults constructor; every
            // parameter whose mask bit is still set receives its default. A missing id throws
            // missingProperty before the call, just as in the direct branch, and the final null
            // fills the marker slot.
            return localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader), sku, attributes,
                attributesFull, price, regularPrice, salePrice, displayPrice, onSale, priceHtml,
                inStock, stock, stockStatus, manageStock, image, weight, dimensions,
                description, mask, /* DefaultConstructorMarker */ null
            )
        }
    }

    /**
     * A null value throws instead of writing JSON null, so callers that need nulls must wrap the
     * adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: VariationDto?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every property is written, with key names matching the options table. Whether a null
        // value appears as null or is dropped along with its name depends on the writer's
        // serializeNulls setting.
        writer.beginObject()
        writer.name("id")
        longAdapter.toJson(writer, value.id)
        writer.name("sku")
        stringAdapter.toJson(writer, value.sku)
        writer.name("attributes")
        mapOfStringStringAdapter.toJson(writer, value.attributes)
        writer.name("attributes_full")
        listOfAttributeFullDtoAdapter.toJson(writer, value.attributesFull)
        writer.name("price")
        nullableDoubleAdapter.toJson(writer, value.price)
        writer.name("regular_price")
        nullableDoubleAdapter.toJson(writer, value.regularPrice)
        writer.name("sale_price")
        nullableDoubleAdapter.toJson(writer, value.salePrice)
        writer.name("display_price")
        nullableDoubleAdapter.toJson(writer, value.displayPrice)
        writer.name("on_sale")
        booleanAdapter.toJson(writer, value.onSale)
        writer.name("price_html")
        nullableStringAdapter.toJson(writer, value.priceHtml)
        writer.name("in_stock")
        booleanAdapter.toJson(writer, value.inStock)
        writer.name("stock")
        nullableIntAdapter.toJson(writer, value.stock)
        writer.name("stock_status")
        stringAdapter.toJson(writer, value.stockStatus)
        writer.name("manage_stock")
        booleanAdapter.toJson(writer, value.manageStock)
        writer.name("image")
        nullableStringAdapter.toJson(writer, value.image)
        writer.name("weight")
        nullableStringAdapter.toJson(writer, value.weight)
        writer.name("dimensions")
        nullableDimensionsDtoAdapter.toJson(writer, value.dimensions)
        writer.name("description")
        nullableStringAdapter.toJson(writer, value.description)
        writer.endObject()
    }
}
