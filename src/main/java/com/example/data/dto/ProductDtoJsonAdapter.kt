/*
 * Converts between JSON objects with snake_case keys and ProductDto values through Moshi. Reading
 * matches each key against a fixed option table and decodes its value with one of several typed
 * delegate adapters, taken from the Moshi instance once per adapter. It records which of the 41
 * properties appeared in two bit masks, then builds the result. When every property was present it
 * calls the primary constructor; otherwise it uses a cached reflective constructor that fills each
 * absent property with ProductDto's default. Writing emits every key in the same order as the
 * table, and the only mutable state is that cached constructor.
 */
package com.example.data.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * One instance serves any number of reads and writes; the Moshi passed in is used only during
 * construction, to resolve the delegate adapters held in the fields below.
 */
class ProductDtoJsonAdapter(moshi: Moshi) : JsonAdapter<ProductDto>() {

    /**
     * Holds the reflective default-argument constructor after its first lookup in fromJson, so
     * later partial objects skip the getDeclaredConstructor search. Volatile makes a stored value
     * visible to other threads. Two threads that both find it null each do the lookup and store a
     * result, and the later write wins.
     */
    @Volatile
    private var constructorRef: Constructor<ProductDto>? = null

    /**
     * The position of each name here is the index selectName returns in fromJson. Index n is the
     * constructor parameter n and also mask bit n (bits 0–31 in mask0, 32–40 as bits 0–8 of
     * mask1). Adding, removing or reordering a key means changing the when branches, the mask
     * constants, the constructor type list and the newInstance arguments together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "type",
        "date_modified",
        "name",
        "slug",
        "permalink",
        "sku",
        "price",
        "regular_price",
        "sale_price",
        "on_sale",
        "price_html",
        "currency",
        "in_stock",
        "stock",
        "stock_status",
        "manage_stock",
        "image",
        "gallery",
        "rating",
        "review_count",
        "categories",
        "category_ids",
        "tags",
        "featured",
        "date_created",
        "has_variations",
        "price_range",
        "description",
        "short_description",
        "attributes",
        "default_attributes",
        "related_ids",
        "upsell_ids",
        "cross_sell_ids",
        "total_sales",
        "weight",
        "dimensions",
        "variations",
        "bundle",
        "is_bundle_item"
    )

    /**
     * Each delegate is resolved once here and reused for every read and write. The third argument
     * only names a property for Moshi's lookup messages. Most delegates serve several properties
     * of the same type, so that name is just the first of them.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(
        Long::class.javaPrimitiveType,
        emptySet(),
        "id"
    )

    /**
     * Used for every non-null String property: type, name, slug, permalink, sku, currency and
     * stock_status. A null it returns makes fromJson throw.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "type"
    )

    /**
     * Shared by all nullable String properties, such as date_modified, price_html, image,
     * description and weight. A null result is stored as is.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "dateModified"
    )

    /**
     * The boxed Double type lets a JSON null reach the property as null. The primitive
     * doubleAdapter further down is used only for the non-null rating.
     */
    private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(
        Double::class.javaObjectType,
        emptySet(),
        "price"
    )

    /**
     * Shared by all nine non-null Boolean properties, from on_sale to is_bundle_item.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(
        Boolean::class.javaPrimitiveType,
        emptySet(),
        "onSale"
    )

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(
        Int::class.javaObjectType,
        emptySet(),
        "stock"
    )

    /**
     * Types.newParameterizedType builds the runtime type List<String>, so Moshi returns a
     * collection adapter whose elements go through its String adapter. Shared by gallery,
     * categories and tags.
     */
    private val listOfStringAdapter: JsonAdapter<List<String>> = moshi.adapter(
        Types.newParameterizedType(List::class.java, String::class.java),
        emptySet(),
        "gallery"
    )

    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(
        Double::class.javaPrimitiveType,
        emptySet(),
        "rating"
    )

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.javaPrimitiveType,
        emptySet(),
        "reviewCount"
    )

    /**
     * List elements must be boxed, hence Long's object type. Shared by category_ids, related_ids,
     * upsell_ids and cross_sell_ids.
     */
    private val listOfLongAdapter: JsonAdapter<List<Long>> = moshi.adapter(
        Types.newParameterizedType(List::class.java, Long::class.javaObjectType),
        emptySet(),
        "categoryIds"
    )

    /**
     * Reads and writes the nested object with whatever adapter Moshi resolves for PriceRangeDto.
     * The property is nullable, so a JSON null is kept. The bundle and dimensions adapters below
     * follow the same pattern.
     */
    private val nullablePriceRangeDtoAdapter: JsonAdapter<PriceRangeDto?> = moshi.adapter(
        PriceRangeDto::class.java,
        emptySet(),
        "priceRange"
    )

    private val listOfAttributeDtoAdapter: JsonAdapter<List<AttributeDto>> = moshi.adapter(
        Types.newParameterizedType(List::class.java, AttributeDto::class.java),
        emptySet(),
        "attributes"
    )

    private val listOfDefaultAttributeDtoAdapter: JsonAdapter<List<DefaultAttributeDto>> = moshi.adapter(
        Types.newParameterizedType(List::class.java, DefaultAttributeDto::class.java),
        emptySet(),
        "defaultAttributes"
    )

    private val nullableDimensionsDtoAdapter: JsonAdapter<DimensionsDto?> = moshi.adapter(
        DimensionsDto::class.java,
        emptySet(),
        "dimensions"
    )

    private val listOfVariationDtoAdapter: JsonAdapter<List<VariationDto>> = moshi.adapter(
        Types.newParameterizedType(List::class.java, VariationDto::class.java),
        emptySet(),
        "variations"
    )

    private val nullableBundleDtoAdapter: JsonAdapter<BundleDto?> = moshi.adapter(
        BundleDto::class.java,
        emptySet(),
        "bundle"
    )

    /**
     * Returns a fixed label naming the target class, which is what appears when the adapter itself
     * is printed, for example in Moshi's error messages.
     */
    override fun toString(): String {
        return "GeneratedJsonAdapter(${"ProductDto"})"
    }

    /**
     * Reads one JSON object in a single pass and returns a new ProductDto. It throws
     * unexpectedNull when a required property holds null and missingProperty when id is absent. A
     * repeated key overwrites the earlier value, and clearing its bit again changes nothing.
     */
    override fun fromJson(reader: JsonReader): ProductDto {
        var id: Long? = null
        var type: String? = null
        var dateModified: String? = null
        var name: String? = null
        var slug: String? = null
        var permalink: String? = null
        var sku: String? = null
        var price: Double? = null
        var regularPrice: Double? = null
        var salePrice: Double? = null
        // The false, 0 and 0.0 starting values matter only on the reflective path. newInstance
        // cannot unbox null into a primitive parameter, so absent Boolean, Int and Double
        // properties need a non-null placeholder. The constructor discards that placeholder
        // because the property's mask bit is still set.
        var onSale: Boolean? = false
        var priceHtml: String? = null
        var currency: String? = null
        var inStock: Boolean? = false
        var stock: Int? = null
        var stockStatus: String? = null
        var manageStock: Boolean? = false
        var image: String? = null
        var gallery: List<String>? = null
        var rating: Double? = 0.0
        var reviewCount: Int? = 0
        var categories: List<String>? = null
        var categoryIds: List<Long>? = null
        var tags: List<String>? = null
        var featured: Boolean? = false
        var dateCreated: String? = null
        var hasVariations: Boolean? = false
        var priceRange: PriceRangeDto? = null
        var description: String? = null
        var shortDescription: String? = null
        var attributes: List<AttributeDto>? = null
        var defaultAttributes: List<DefaultAttributeDto>? = null
        var relatedIds: List<Long>? = null
        var upsellIds: List<Long>? = null
        var crossSellIds: List<Long>? = null
        var totalSales: Int? = 0
        var weight: String? = null
        var dimensions: DimensionsDto? = null
        var variations: List<VariationDto>? = null
        var bundle: BundleDto? = null
        var isBundleItem: Boolean? = false
        // A set bit means the parameter was not read, so the constructor should use its default.
        // Both masks start at -1, meaning all bits are set and nothing has been read. mask0 covers
        // parameters 0–31 and mask1 covers parameters 32–40 as its bits 0–8.
        var mask0: Int = -1
        var mask1: Int = -1
        // beginObject throws if the next token is not an object. Each loop iteration consumes
        // exactly one name and its value.
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the option index of the next name, or -1 when it matches none of
            // the 41 keys.
            when (reader.selectName(options)) {
                -1 -> {
                    // A name with no match is not consumed by selectName, so both skipName and
                    // skipValue are needed. Without them the reader would be stuck on the unknown
                    // key.
                    reader.skipName()
                    reader.skipValue()
                }
                // id never clears a mask bit because the constructor gives it no default. Whether
                // it was present is checked instead by the null test after the loop. An explicit
                // JSON null throws here, as unexpectedNull rather than missingProperty.
                0 -> {
                    id = longAdapter.fromJson(reader)
                    if (id == null) {
                        throw Util.unexpectedNull("id", "id", reader)
                    }
                }
                1 -> {
                    // A required property that reads as null throws at once, naming both the
                    // Kotlin property and the JSON key. The bit is cleared only after that check
                    // passes, which is what lets the `!!` uses below hold.
                    type = stringAdapter.fromJson(reader)
                    if (type == null) {
                        throw Util.unexpectedNull("type", "type", reader)
                    }
                    // Example: 2.inv() is the Int with every bit set except bit 1, so the and
                    // clears only type's bit. Each later branch clears bit n for option n in the
                    // same way.
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    // For a nullable property, an explicit JSON null still clears the bit. The
                    // constructor then receives null rather than ProductDto's default, which is
                    // used only when the key is absent.
                    dateModified = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    name = stringAdapter.fromJson(reader)
                    if (name == null) {
                        throw Util.unexpectedNull("name", "name", reader)
                    }
                    mask0 = mask0 and 8.inv()
                }
                4 -> {
                    slug = stringAdapter.fromJson(reader)
                    if (slug == null) {
                        throw Util.unexpectedNull("slug", "slug", reader)
                    }
                    mask0 = mask0 and 16.inv()
                }
                5 -> {
                    permalink = stringAdapter.fromJson(reader)
                    if (permalink == null) {
                        throw Util.unexpectedNull("permalink", "permalink", reader)
                    }
                    mask0 = mask0 and 32.inv()
                }
                6 -> {
                    sku = stringAdapter.fromJson(reader)
                    if (sku == null) {
                        throw Util.unexpectedNull("sku", "sku", reader)
                    }
                    mask0 = mask0 and 64.inv()
                }
                7 -> {
                    price = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 128.inv()
                }
                8 -> {
                    regularPrice = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 256.inv()
                }
                9 -> {
                    salePrice = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 512.inv()
                }
                10 -> {
                    onSale = booleanAdapter.fromJson(reader)
                    if (onSale == null) {
                        throw Util.unexpectedNull("onSale", "on_sale", reader)
                    }
                    mask0 = mask0 and 1024.inv()
                }
                11 -> {
                    priceHtml = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 2048.inv()
                }
                12 -> {
                    currency = stringAdapter.fromJson(reader)
                    if (currency == null) {
                        throw Util.unexpectedNull("currency", "currency", reader)
                    }
                    mask0 = mask0 and 4096.inv()
                }
                13 -> {
                    inStock = booleanAdapter.fromJson(reader)
                    if (inStock == null) {
                        throw Util.unexpectedNull("inStock", "in_stock", reader)
                    }
                    mask0 = mask0 and 8192.inv()
                }
                14 -> {
                    stock = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 16384.inv()
                }
                15 -> {
                    stockStatus = stringAdapter.fromJson(reader)
                    if (stockStatus == null) {
                        throw Util.unexpectedNull("stockStatus", "stock_status", reader)
                    }
                    mask0 = mask0 and 32768.inv()
                }
                16 -> {
                    manageStock = booleanAdapter.fromJson(reader)
                    if (manageStock == null) {
                        throw Util.unexpectedNull("manageStock", "manage_stock", reader)
                    }
                    mask0 = mask0 and 65536.inv()
                }
                17 -> {
                    image = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 131072.inv()
                }
                18 -> {
                    gallery = listOfStringAdapter.fromJson(reader)
                    if (gallery == null) {
                        throw Util.unexpectedNull("gallery", "gallery", reader)
                    }
                    mask0 = mask0 and 262144.inv()
                }
                19 -> {
                    rating = doubleAdapter.fromJson(reader)
                    if (rating == null) {
                        throw Util.unexpectedNull("rating", "rating", reader)
                    }
                    mask0 = mask0 and 524288.inv()
                }
                20 -> {
                    reviewCount = intAdapter.fromJson(reader)
                    if (reviewCount == null) {
                        throw Util.unexpectedNull("reviewCount", "review_count", reader)
                    }
                    mask0 = mask0 and 1048576.inv()
                }
                21 -> {
                    categories = listOfStringAdapter.fromJson(reader)
                    if (categories == null) {
                        throw Util.unexpectedNull("categories", "categories", reader)
                    }
                    mask0 = mask0 and 2097152.inv()
                }
                22 -> {
                    categoryIds = listOfLongAdapter.fromJson(reader)
                    if (categoryIds == null) {
                        throw Util.unexpectedNull("categoryIds", "category_ids", reader)
                    }
                    mask0 = mask0 and 4194304.inv()
                }
                23 -> {
                    tags = listOfStringAdapter.fromJson(reader)
                    if (tags == null) {
                        throw Util.unexpectedNull("tags", "tags", reader)
                    }
                    mask0 = mask0 and 8388608.inv()
                }
                24 -> {
                    featured = booleanAdapter.fromJson(reader)
                    if (featured == null) {
                        throw Util.unexpectedNull("featured", "featured", reader)
                    }
                    // Literals above Int.MAX_VALUE are Long, so they are converted with toInt() to
                    // keep the low 32 bits. 4278190079 is 2^32 − 1 − 2^24, so the result has only
                    // bit 24 clear. Branches 25–30 follow the same pattern for bits 25–30.
                    mask0 = mask0 and 4278190079.toInt()
                }
                25 -> {
                    dateCreated = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 4261412863.toInt()
                }
                26 -> {
                    hasVariations = booleanAdapter.fromJson(reader)
                    if (hasVariations == null) {
                        throw Util.unexpectedNull("hasVariations", "has_variations", reader)
                    }
                    mask0 = mask0 and 4227858431.toInt()
                }
                27 -> {
                    priceRange = nullablePriceRangeDtoAdapter.fromJson(reader)
                    mask0 = mask0 and 4160749567.toInt()
                }
                28 -> {
                    description = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 4026531839.toInt()
                }
                29 -> {
                    shortDescription = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 3758096383.toInt()
                }
                30 -> {
                    attributes = listOfAttributeDtoAdapter.fromJson(reader)
                    if (attributes == null) {
                        throw Util.unexpectedNull("attributes", "attributes", reader)
                    }
                    mask0 = mask0 and 3221225471.toInt()
                }
                31 -> {
                    defaultAttributes = listOfDefaultAttributeDtoAdapter.fromJson(reader)
                    if (defaultAttributes == null) {
                        throw Util.unexpectedNull("defaultAttributes", "default_attributes", reader)
                    }
                    // 2147483647 is Int.MAX_VALUE, every bit except bit 31 (the sign bit), so this
                    // clears the bit for parameter 31.
                    mask0 = mask0 and 2147483647
                }
                32 -> {
                    relatedIds = listOfLongAdapter.fromJson(reader)
                    if (relatedIds == null) {
                        throw Util.unexpectedNull("relatedIds", "related_ids", reader)
                    }
                    // Parameters 32 and above no longer fit in mask0, so they restart at bit 0 of
                    // mask1. related_ids uses bit 0, and is_bundle_item uses bit 8.
                    mask1 = mask1 and 1.inv()
                }
                33 -> {
                    upsellIds = listOfLongAdapter.fromJson(reader)
                    if (upsellIds == null) {
                        throw Util.unexpectedNull("upsellIds", "upsell_ids", reader)
                    }
                    mask1 = mask1 and 2.inv()
                }
                34 -> {
                    crossSellIds = listOfLongAdapter.fromJson(reader)
                    if (crossSellIds == null) {
                        throw Util.unexpectedNull("crossSellIds", "cross_sell_ids", reader)
                    }
                    mask1 = mask1 and 4.inv()
                }
                35 -> {
                    totalSales = intAdapter.fromJson(reader)
                    if (totalSales == null) {
                        throw Util.unexpectedNull("totalSales", "total_sales", reader)
                    }
                    mask1 = mask1 and 8.inv()
                }
                36 -> {
                    weight = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 16.inv()
                }
                37 -> {
                    dimensions = nullableDimensionsDtoAdapter.fromJson(reader)
                    mask1 = mask1 and 32.inv()
                }
                38 -> {
                    variations = listOfVariationDtoAdapter.fromJson(reader)
                    if (variations == null) {
                        throw Util.unexpectedNull("variations", "variations", reader)
                    }
                    mask1 = mask1 and 64.inv()
                }
                39 -> {
                    bundle = nullableBundleDtoAdapter.fromJson(reader)
                    mask1 = mask1 and 128.inv()
                }
                40 -> {
                    isBundleItem = booleanAdapter.fromJson(reader)
                    if (isBundleItem == null) {
                        throw Util.unexpectedNull("isBundleItem", "is_bundle_item", reader)
                    }
                    mask1 = mask1 and 256.inv()
                }
            }
        }
        // endObject checks that the object closes and consumes its closing brace. It runs before
        // the masks are examined, so a malformed tail throws before anything is built.
        reader.endObject()
        // mask0 == 1 means bits 1–31 are all cleared and only id's never-cleared bit 0 remains.
        // -512 is ~511, meaning bits 0–8 of mask1 are cleared. Example: if only "weight" (bit 4 of
        // mask1) is missing, mask1 ends as -512 + 16 = -496, so the reflective branch runs.
        if (mask0 == 1 && mask1 == -512) {
            // The masks say nothing about id, so its absence is checked separately in both
            // branches.
            if (id == null) {
                throw Util.missingProperty("id", "id", reader)
            }
            // On this branch every property was read, and each `!!` holds because a bit is cleared
            // only after its value passed the null check above. Calling the constructor directly
            // here avoids reflection.
            @Suppress("UNCHECKED_CAST")
            return ProductDto(
                id = id,
                type = `type`!!,
                dateModified = dateModified,
                name = name!!,
                slug = slug!!,
                permalink = permalink!!,
                sku = sku!!,
                price = price,
                regularPrice = regularPrice,
                salePrice = salePrice,
                onSale = onSale!!,
                priceHtml = priceHtml,
                currency = currency!!,
                inStock = inStock!!,
                stock = stock,
                stockStatus = stockStatus!!,
                manageStock = manageStock!!,
                image = image,
                gallery = gallery!!,
                rating = rating!!,
                reviewCount = reviewCount!!,
                categories = categories!!,
                categoryIds = categoryIds!!,
                tags = tags!!,
                featured = featured!!,
                dateCreated = dateCreated,
                hasVariations = hasVariations!!,
                priceRange = priceRange,
                description = description,
                shortDescription = shortDescription,
                attributes = attributes!!,
                defaultAttributes = defaultAttributes!!,
                relatedIds = relatedIds!!,
                upsellIds = upsellIds!!,
                crossSellIds = crossSellIds!!,
                totalSales = totalSales!!,
                weight = weight,
                dimensions = dimensions,
                variations = variations!!,
                bundle = bundle,
                isBundleItem = isBundleItem!!
            )
        } else {
            // The parameter types must match ProductDto's constructor exactly, in order. Non-null
            // Kotlin primitives use the primitive class and nullable ones the object class. After
            // them come two Int masks and the marker type of Kotlin's default-argument
            // constructor. Any mismatch makes getDeclaredConstructor throw NoSuchMethodException
            // on the first partial object.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<ProductDto> = this.constructorRef
                ?: ProductDto::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType, String::class.java,
                        String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, Double::class.javaObjectType,
                        Double::class.javaObjectType, Double::class.javaObjectType, Boolean::class.javaPrimitiveType, String::class.java, String::class.java,
                        Boolean::class.javaPrimitiveType, Int::class.javaObjectType, String::class.java, Boolean::class.javaPrimitiveType, String::class.java,
                        List::class.java, Double::class.javaPrimitiveType, Int::class.javaPrimitiveType, List::class.java, List::class.java,
                        List::class.java, Boolean::class.javaPrimitiveType, String::class.java, Boolean::class.javaPrimitiveType, PriceRangeDto::class.java,
                        String::class.java, String::class.java, List::class.java, List::class.java, List::class.java,
                        List::class.java, List::class.java, Int::class.javaPrimitiveType, String::class.java, DimensionsDto::class.java,
                        List::class.java, BundleDto::class.java, Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        // Stores the constructor that was just looked up, so later calls take the
                        // cached value from the elvis operator.
                        this.constructorRef = it
                    }
            // id fills a primitive long parameter, so it must be non-null before newInstance. The
            // check throws the same missingProperty error as on the other branch.
            if (id == null) {
                throw Util.missingProperty("id", "id", reader)
            }
            // Arguments follow the constructor's parameter order. Each parameter whose mask bit is
            // still set gets its default from ProductDto, so the placeholders and nulls passed for
            // absent properties are discarded. The final null fills the marker parameter.
            return localConstructor.newInstance(
                id,
                type,
                dateModified,
                name,
                slug,
                permalink,
                sku,
                price,
                regularPrice,
                salePrice,
                onSale,
                priceHtml,
                currency,
                inStock,
                stock,
                stockStatus,
                manageStock,
                image,
                gallery,
                rating,
                reviewCount,
                categories,
                categoryIds,
                tags,
                featured,
                dateCreated,
                hasVariations,
                priceRange,
                description,
                shortDescription,
                attributes,
                defaultAttributes,
                relatedIds,
                upsellIds,
                crossSellIds,
                totalSales,
                weight,
                dimensions,
                variations,
                bundle,
                isBundleItem,
                mask0,
                mask1,
                null
            )
        }
    }

    /**
     * Writes every property of value_ under the same keys fromJson reads, so its output decodes
     * back into an equal set of properties.
     */
    override fun toJson(writer: JsonWriter, value_: ProductDto?) {
        // A null ProductDto is rejected rather than written as JSON null. Callers that need null
        // must wrap this adapter with nullSafe(), as the message says.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in the same order as the options table. Each writer.name call must be
        // followed by exactly one value, or the writer throws.
        writer.beginObject()
        writer.name("id")
        longAdapter.toJson(writer, value_.id)
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.name("date_modified")
        // When a nullable property is null, the delegate writes a JSON null. By JsonWriter's
        // rules, that null and its pending name are dropped unless the writer has serializeNulls
        // enabled.
        nullableStringAdapter.toJson(writer, value_.dateModified)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("slug")
        stringAdapter.toJson(writer, value_.slug)
        writer.name("permalink")
        stringAdapter.toJson(writer, value_.permalink)
        writer.name("sku")
        stringAdapter.toJson(writer, value_.sku)
        writer.name("price")
        nullableDoubleAdapter.toJson(writer, value_.price)
        writer.name("regular_price")
        nullableDoubleAdapter.toJson(writer, value_.regularPrice)
        writer.name("sale_price")
        nullableDoubleAdapter.toJson(writer, value_.salePrice)
        writer.name("on_sale")
        booleanAdapter.toJson(writer, value_.onSale)
        writer.name("price_html")
        nullableStringAdapter.toJson(writer, value_.priceHtml)
        writer.name("currency")
        stringAdapter.toJson(writer, value_.currency)
        writer.name("in_stock")
        booleanAdapter.toJson(writer, value_.inStock)
        writer.name("stock")
        nullableIntAdapter.toJson(writer, value_.stock)
        writer.name("stock_status")
        stringAdapter.toJson(writer, value_.stockStatus)
        writer.name("manage_stock")
        booleanAdapter.toJson(writer, value_.manageStock)
        writer.name("image")
        nullableStringAdapter.toJson(writer, value_.image)
        writer.name("gallery")
        // List properties are written as JSON arrays. An empty list becomes [], and the key is
        // never left out.
        listOfStringAdapter.toJson(writer, value_.gallery)
        writer.name("rating")
        doubleAdapter.toJson(writer, value_.rating)
        writer.name("review_count")
        intAdapter.toJson(writer, value_.reviewCount)
        writer.name("categories")
        listOfStringAdapter.toJson(writer, value_.categories)
        writer.name("category_ids")
        listOfLongAdapter.toJson(writer, value_.categoryIds)
        writer.name("tags")
        listOfStringAdapter.toJson(writer, value_.tags)
        writer.name("featured")
        booleanAdapter.toJson(writer, value_.featured)
        writer.name("date_created")
        nullableStringAdapter.toJson(writer, value_.dateCreated)
        writer.name("has_variations")
        booleanAdapter.toJson(writer, value_.hasVariations)
        writer.name("price_range")
        nullablePriceRangeDtoAdapter.toJson(writer, value_.priceRange)
        writer.name("description")
        nullableStringAdapter.toJson(writer, value_.description)
        writer.name("short_description")
        nullableStringAdapter.toJson(writer, value_.shortDescription)
        writer.name("attributes")
        listOfAttributeDtoAdapter.toJson(writer, value_.attributes)
        writer.name("default_attributes")
        listOfDefaultAttributeDtoAdapter.toJson(writer, value_.defaultAttributes)
        writer.name("related_ids")
        listOfLongAdapter.toJson(writer, value_.relatedIds)
        writer.name("upsell_ids")
        listOfLongAdapter.toJson(writer, value_.upsellIds)
        writer.name("cross_sell_ids")
        listOfLongAdapter.toJson(writer, value_.crossSellIds)
        writer.name("total_sales")
        intAdapter.toJson(writer, value_.totalSales)
        writer.name("weight")
        nullableStringAdapter.toJson(writer, value_.weight)
        writer.name("dimensions")
        nullableDimensionsDtoAdapter.toJson(writer, value_.dimensions)
        writer.name("variations")
        listOfVariationDtoAdapter.toJson(writer, value_.variations)
        writer.name("bundle")
        nullableBundleDtoAdapter.toJson(writer, value_.bundle)
        writer.name("is_bundle_item")
        booleanAdapter.toJson(writer, value_.isBundleItem)
        // Closes the object. Nothing is buffered here beyond what the writer itself does, so a
        // failure partway through leaves a partial object in the writer.
        writer.endObject()
    }
}
