/*
 * Converts between JSON objects and OrderDto values for Moshi. Reading walks the object once and
 * matches each name against a fixed table. A name's position in that table picks the branch that
 * parses its value into a local variable and the bit of a 32-bit mask that records the property as
 * supplied. After the object closes, a mask showing every defaulted property present leads to a
 * direct constructor call. Otherwise a reflectively found defaults constructor is called with the
 * mask so Kotlin fills the absent properties with their declared defaults, and that constructor is
 * cached in a volatile field. Writing emits every property in one fixed order under its JSON name.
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
 * Every delegate adapter is obtained from the given Moshi once, when this adapter is built, and
 * reused for all reads and writes.
 */
public class OrderDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<OrderDto>() {
  /**
   * The position in this table is the index selectName returns, so entry i selects branch i in
   * fromJson and, for i from 1 to 30, the mask bit 1 shl i; reordering or inserting a name shifts
   * both. Some JSON names differ from the property they fill, e.g. "shipping_methods" fills
   * rawShippingMethods.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "number", "status",
      "total", "currency", "date_created", "date_modified", "item_count", "is_paid", "items",
      "billing", "shipping", "payment_method", "payment_title", "customer_note", "shipping_total",
      "total_shipping", "shipping_lines", "shipping_methods", "shipping_method",
      "shipping_method_title", "shipping_method_id", "discount_total", "tax_total", "date_paid",
      "status_label", "destinatario", "zelle_confirmed", "zelle_confirmation_number",
      "zelle_confirmation", "zelle_whatsapp")

  /**
   * One adapter serves every property of its type, so the trailing string names only the first
   * property that uses it.
   */
  @Suppress("UNCHECKED_CAST", "USELESS_CAST")
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "id")

  /**
   * Shared by number, status and currency; a JSON null read through it for any of them is turned
   * into a Util.unexpectedNull error at the call site.
   */
  @Suppress("UNCHECKED_CAST", "USELESS_CAST")
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "number")

  @Suppress("UNCHECKED_CAST", "USELESS_CAST")
  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(),
      "total")

  /**
   * Same String lookup as stringAdapter but typed nullable, so a JSON null is kept as null for the
   * optional string properties.
   */
  @Suppress("UNCHECKED_CAST", "USELESS_CAST")
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "dateCreated")

  @Suppress("UNCHECKED_CAST", "USELESS_CAST")
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "itemCount")

  @Suppress("UNCHECKED_CAST", "USELESS_CAST")
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "isPaid")

  @Suppress("UNCHECKED_CAST", "USELESS_CAST")
  private val listOfOrderItemDtoAdapter: JsonAdapter<List<OrderItemDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, OrderItemDto::class.java),
      emptySet(), "items")

  @Suppress("UNCHECKED_CAST", "USELESS_CAST")
  private val nullableAddressDtoAdapter: JsonAdapter<AddressDto?> =
      moshi.adapter(AddressDto::class.java, emptySet(), "billing")

  /**
   * Looks up the boxed Double type so that null can be carried for totalShipping, unlike
   * doubleAdapter, which is used only for non-null totals.
   */
  @Suppress("UNCHECKED_CAST", "USELESS_CAST")
  private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
      emptySet(), "totalShipping")

  @Suppress("UNCHECKED_CAST", "USELESS_CAST")
  private val listOfOrderShippingLineDtoAdapter: JsonAdapter<List<OrderShippingLineDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, OrderShippingLineDto::class.java),
      emptySet(), "shippingLines")

  /**
   * Reads the "shipping_methods" list, which, unlike items and shippingLines, may be null.
   */
  @Suppress("UNCHECKED_CAST", "USELESS_CAST")
  private val nullableListOfShippingMethodDtoAdapter: JsonAdapter<List<ShippingMethodDto>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ShippingMethodDto::class.java),
      emptySet(), "rawShippingMethods")

  @Suppress("UNCHECKED_CAST", "USELESS_CAST")
  private val nullableOrderDestinatarioDtoAdapter: JsonAdapter<OrderDestinatarioDto?> =
      moshi.adapter(OrderDestinatarioDto::class.java, emptySet(), "destinatario")

  /**
   * Boxed Boolean so zelleConfirmed can hold null, while booleanAdapter serves the non-null
   * isPaid.
   */
  @Suppress("UNCHECKED_CAST", "USELESS_CAST")
  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "zelleConfirmed")

  @Suppress("UNCHECKED_CAST", "USELESS_CAST")
  private val nullableZelleConfirmationDtoAdapter: JsonAdapter<ZelleConfirmationDto?> =
      moshi.adapter(ZelleConfirmationDto::class.java, emptySet(), "zelleConfirmation")

  @Suppress("UNCHECKED_CAST", "USELESS_CAST")
  private val nullableZelleWhatsappDtoAdapter: JsonAdapter<ZelleWhatsappDto?> =
      moshi.adapter(ZelleWhatsappDto::class.java, emptySet(), "zelleWhatsapp")

  public override fun toString(): String = buildString(30) {
      append("GeneratedJsonAdapter(").append("OrderDto").append(')') }

  @Volatile
  private var constructorRef: Constructor<OrderDto>? = null

  /**
   * Expects the reader at the start of a JSON object and consumes all of it; a value of the wrong
   * JSON type, or a null for a non-null property, throws before any OrderDto is built.
   */
  public override fun fromJson(reader: JsonReader): OrderDto {
    // id has no default, so its slot stays null until read, and a null id after the loop means the
    // key was absent.
    var id: Long? = null
    var number: String? = null
    var status: String? = null
    // Primitive-typed parameters start at 0.0, 0 or false instead of null because the reflective
    // path passes every slot to newInstance, and a null cannot be unboxed into a primitive
    // parameter; when the mask marks the property absent, this value is ignored and the declared
    // default is used.
    var total: Double? = 0.0
    var currency: String? = null
    var dateCreated: String? = null
    var dateModified: String? = null
    var itemCount: Int? = 0
    var isPaid: Boolean? = false
    var items: List<OrderItemDto>? = null
    var billing: AddressDto? = null
    var shipping: AddressDto? = null
    var paymentMethod: String? = null
    var paymentTitle: String? = null
    var customerNote: String? = null
    var shippingTotal: Double? = 0.0
    var totalShipping: Double? = null
    var shippingLines: List<OrderShippingLineDto>? = null
    var rawShippingMethods: List<ShippingMethodDto>? = null
    var shippingMethod: String? = null
    var shippingMethodTitle: String? = null
    var shippingMethodId: String? = null
    var discountTotal: Double? = 0.0
    var taxTotal: Double? = 0.0
    var datePaid: String? = null
    var statusLabel: String? = null
    var destinatario: OrderDestinatarioDto? = null
    var zelleConfirmed: Boolean? = null
    var zelleConfirmationNumber: String? = null
    var zelleConfirmation: ZelleConfirmationDto? = null
    var zelleWhatsapp: ZelleWhatsappDto? = null
    // A set bit means the property was not seen and must take its default. Starting at -1 sets all
    // 32 bits; branch i (1 to 30) clears bit i, while bit 0 (id) and bit 31 are never cleared, so
    // a fully supplied object ends at 0x80000001.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // Index -1 means the name is not in options. When a key repeats, the later value overwrites
      // the earlier one, and clearing the same bit again changes nothing.
      when (reader.selectName(options)) {
        // id clears no mask bit because it has no default; its presence is checked after the loop
        // instead.
        0 -> {
          // id
          id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        }
        1 -> {
          // number
          number = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("number", "number",
              reader)
          // Index 1 clears bit 1: -1 and 0xfffffffd leaves every bit except bit 1 set. Each later
          // branch clears the bit equal to its index in the same way.
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          // status
          status = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status", "status",
              reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          // total
          total = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("total", "total",
              reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          // currency
          currency = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("currency",
              "currency", reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          // dateCreated
          dateCreated = nullableStringAdapter.fromJson(reader)
          // A JSON null here is accepted and still clears the bit, so an explicit null replaces
          // the property's default with null instead of falling back to it.
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          // dateModified
          dateModified = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          // itemCount
          itemCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("itemCount",
              "item_count", reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          // isPaid
          isPaid = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isPaid", "is_paid",
              reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          // items
          items = listOfOrderItemDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("items",
              "items", reader)
          // A JSON null for items throws, but an empty array is accepted and clears bit 9 like any
          // other list.
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        10 -> {
          // billing
          billing = nullableAddressDtoAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffbff.toInt()
        }
        11 -> {
          // shipping
          shipping = nullableAddressDtoAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffff7ff.toInt()
        }
        12 -> {
          // paymentMethod
          paymentMethod = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffefff.toInt()
        }
        13 -> {
          // paymentTitle
          paymentTitle = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffdfff.toInt()
        }
        14 -> {
          // customerNote
          customerNote = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffbfff.toInt()
        }
        15 -> {
          // shippingTotal
          shippingTotal = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("shippingTotal",
              "shipping_total", reader)
          mask0 = mask0 and 0xffff7fff.toInt()
        }
        // "total_shipping" (index 16, nullable) is a separate key from "shipping_total" (index 15,
        // non-null), and each fills its own property.
        16 -> {
          // totalShipping
          totalShipping = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffeffff.toInt()
        }
        17 -> {
          // shippingLines
          shippingLines = listOfOrderShippingLineDtoAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("shippingLines", "shipping_lines", reader)
          mask0 = mask0 and 0xfffdffff.toInt()
        }
        // Filled from the JSON name "shipping_methods"; a null list is accepted here, unlike
        // shippingLines just above.
        18 -> {
          // rawShippingMethods
          rawShippingMethods = nullableListOfShippingMethodDtoAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffbffff.toInt()
        }
        19 -> {
          // shippingMethod
          shippingMethod = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfff7ffff.toInt()
        }
        20 -> {
          // shippingMethodTitle
          shippingMethodTitle = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffefffff.toInt()
        }
        21 -> {
          // shippingMethodId
          shippingMethodId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffdfffff.toInt()
        }
        22 -> {
          // discountTotal
          discountTotal = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("discountTotal",
              "discount_total", reader)
          mask0 = mask0 and 0xffbfffff.toInt()
        }
        23 -> {
          // taxTotal
          taxTotal = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("taxTotal",
              "tax_total", reader)
          mask0 = mask0 and 0xff7fffff.toInt()
        }
        24 -> {
          // datePaid
          datePaid = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfeffffff.toInt()
        }
        25 -> {
          // statusLabel
          statusLabel = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfdffffff.toInt()
        }
        26 -> {
          // destinatario
          destinatario = nullableOrderDestinatarioDtoAdapter.fromJson(reader)
          mask0 = mask0 and 0xfbffffff.toInt()
        }
        27 -> {
          // zelleConfirmed
          zelleConfirmed = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0xf7ffffff.toInt()
        }
        28 -> {
          // zelleConfirmationNumber
          zelleConfirmationNumber = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xefffffff.toInt()
        }
        29 -> {
          // zelleConfirmation
          zelleConfirmation = nullableZelleConfirmationDtoAdapter.fromJson(reader)
          mask0 = mask0 and 0xdfffffff.toInt()
        }
        30 -> {
          // zelleWhatsapp
          zelleWhatsapp = nullableZelleWhatsappDtoAdapter.fromJson(reader)
          // Index 30 clears bit 30 (0xbfffffff), the highest bit any branch touches.
          mask0 = mask0 and 0xbfffffff.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue follows skipName to discard the whole value, nested objects or arrays
          // included, leaving the reader at the next name or the closing brace.
          reader.skipValue()
        }
      }
    }
    // Closing the object happens before any property check, so a malformed tail fails before a
    // missing-id error can.
    reader.endObject()
    // Worked case: an object with all 31 known keys clears bits 1 to 30 and leaves 0x80000001. The
    // primary constructor is then called, and the casts and !! cannot fail because every non-null
    // slot was assigned by its branch. If even one key, say customer_note, is absent, bit 14 stays
    // set and the else branch runs.
    if (mask0 == 0x80000001.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      @Suppress("UNCHECKED_CAST")
      return OrderDto(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        number = number as String,
        status = status as String,
        total = total!!,
        currency = currency as String,
        dateCreated = dateCreated,
        dateModified = dateModified,
        itemCount = itemCount!!,
        isPaid = isPaid!!,
        items = items as List<OrderItemDto>,
        billing = billing,
        shipping = shipping,
        paymentMethod = paymentMethod,
        paymentTitle = paymentTitle,
        customerNote = customerNote,
        shippingTotal = shippingTotal!!,
        totalShipping = totalShipping,
        shippingLines = shippingLines as List<OrderShippingLineDto>,
        rawShippingMethods = rawShippingMethods,
        shippingMethod = shippingMethod,
        shippingMethodTitle = shippingMethodTitle,
        shippingMethodId = shippingMethodId,
        discountTotal = discountTotal!!,
        taxTotal = taxTotal!!,
        datePaid = datePaid,
        statusLabel = statusLabel,
        destinatario = destinatario,
        zelleConfirmed = zelleConfirmed,
        zelleConfirmationNumber = zelleConfirmationNumber,
        zelleConfirmation = zelleConfirmation,
        zelleWhatsapp = zelleWhatsapp
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor (cached after first use)
      @Suppress("UNCHECKED_CAST")
      var localConstructor: Constructor<OrderDto>? = this.constructorRef
      // In this branch, absent non-null properties such as number are still null; because their
      // bit stays set, the constructor ignores that argument and uses the default.
      if (localConstructor == null) {
        // The parameter types must follow OrderDto's constructor parameters in declaration order:
        // primitive for non-null numbers and booleans, boxed for nullable ones, then an Int mask
        // and the marker type. Any change to OrderDto's parameters needs the same change here, or
        // the lookup throws NoSuchMethodException.
        localConstructor = OrderDto::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType,
            String::class.java, String::class.java, Double::class.javaPrimitiveType,
            String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
            Boolean::class.javaPrimitiveType, List::class.java, AddressDto::class.java,
            AddressDto::class.java, String::class.java, String::class.java, String::class.java,
            Double::class.javaPrimitiveType, Double::class.javaObjectType, List::class.java, List::class.java,
            String::class.java, String::class.java, String::class.java, Double::class.javaPrimitiveType,
            Double::class.javaPrimitiveType, String::class.java, String::class.java,
            OrderDestinatarioDto::class.java, Boolean::class.javaObjectType, String::class.java,
            ZelleConfirmationDto::class.java, ZelleWhatsappDto::class.java, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER)
        // Stored only after a successful lookup, so a failing lookup is retried on the next call.
        this.constructorRef = localConstructor
      }
      // mask0 is passed unchanged: with only id and number given, mask0 is 0xfffffffd, so
      // parameters 2 to 30 take their defaults. The trailing null fills the marker parameter, and
      // a missing id still throws Util.missingProperty before the call.
      return localConstructor.newInstance(
          id ?: throw Util.missingProperty("id", "id", reader),
          number,
          status,
          total,
          currency,
          dateCreated,
          dateModified,
          itemCount,
          isPaid,
          items,
          billing,
          shipping,
          paymentMethod,
          paymentTitle,
          customerNote,
          shippingTotal,
          totalShipping,
          shippingLines,
          rawShippingMethods,
          shippingMethod,
          shippingMethodTitle,
          shippingMethodId,
          discountTotal,
          taxTotal,
          datePaid,
          statusLabel,
          destinatario,
          zelleConfirmed,
          zelleConfirmationNumber,
          zelleConfirmation,
          zelleWhatsapp,
          mask0,
          null
      )
    }
  }

  /**
   * Writes one name and value per property in this fixed order under the names fromJson reads.
   * When a nullable property is null and the writer does not serialize nulls, Moshi drops that
   * name as well, so reading the output back lets the property take its declared default instead
   * of null.
   */
  public override fun toJson(writer: JsonWriter, value_: OrderDto?) {
    // Only a non-null OrderDto is accepted; a nullable use goes through nullSafe(), as the message
    // says.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    longAdapter.toJson(writer, value_.id)
    writer.name("number")
    stringAdapter.toJson(writer, value_.number)
    writer.name("status")
    stringAdapter.toJson(writer, value_.status)
    writer.name("total")
    doubleAdapter.toJson(writer, value_.total)
    writer.name("currency")
    stringAdapter.toJson(writer, value_.currency)
    writer.name("date_created")
    nullableStringAdapter.toJson(writer, value_.dateCreated)
    writer.name("date_modified")
    nullableStringAdapter.toJson(writer, value_.dateModified)
    writer.name("item_count")
    intAdapter.toJson(writer, value_.itemCount)
    writer.name("is_paid")
    booleanAdapter.toJson(writer, value_.isPaid)
    writer.name("items")
    listOfOrderItemDtoAdapter.toJson(writer, value_.items)
    writer.name("billing")
    nullableAddressDtoAdapter.toJson(writer, value_.billing)
    writer.name("shipping")
    nullableAddressDtoAdapter.toJson(writer, value_.shipping)
    writer.name("payment_method")
    nullableStringAdapter.toJson(writer, value_.paymentMethod)
    writer.name("payment_title")
    nullableStringAdapter.toJson(writer, value_.paymentTitle)
    writer.name("customer_note")
    nullableStringAdapter.toJson(writer, value_.customerNote)
    writer.name("shipping_total")
    doubleAdapter.toJson(writer, value_.shippingTotal)
    writer.name("total_shipping")
    // Both totalShipping and shippingTotal are always passed to the writer, under "total_shipping"
    // and "shipping_total", which fromJson maps back to the same properties.
    nullableDoubleAdapter.toJson(writer, value_.totalShipping)
    writer.name("shipping_lines")
    listOfOrderShippingLineDtoAdapter.toJson(writer, value_.shippingLines)
    writer.name("shipping_methods")
    // rawShippingMethods is written under "shipping_methods", the key fromJson reads it from.
    nullableListOfShippingMethodDtoAdapter.toJson(writer, value_.rawShippingMethods)
    writer.name("shipping_method")
    nullableStringAdapter.toJson(writer, value_.shippingMethod)
    writer.name("shipping_method_title")
    nullableStringAdapter.toJson(writer, value_.shippingMethodTitle)
    writer.name("shipping_method_id")
    nullableStringAdapter.toJson(writer, value_.shippingMethodId)
    writer.name("discount_total")
    doubleAdapter.toJson(writer, value_.discountTotal)
    writer.name("tax_total")
    doubleAdapter.toJson(writer, value_.taxTotal)
    writer.name("date_paid")
    nullableStringAdapter.toJson(writer, value_.datePaid)
    writer.name("status_label")
    nullableStringAdapter.toJson(writer, value_.statusLabel)
    writer.name("destinatario")
    nullableOrderDestinatarioDtoAdapter.toJson(writer, value_.destinatario)
    writer.name("zelle_confirmed")
    nullableBooleanAdapter.toJson(writer, value_.zelleConfirmed)
    writer.name("zelle_confirmation_number")
    nullableStringAdapter.toJson(writer, value_.zelleConfirmationNumber)
    writer.name("zelle_confirmation")
    nullableZelleConfirmationDtoAdapter.toJson(writer, value_.zelleConfirmation)
    writer.name("zelle_whatsapp")
    nullableZelleWhatsappDtoAdapter.toJson(writer, value_.zelleWhatsapp)
    // Closes the object opened by beginObject; every name written above must have been followed by
    // exactly one value for this call to succeed.
    writer.endObject()
  }
}
