/*
 * Converts TagFilters to and from a JSON object made of a cycles object and a valid_for_today
 * boolean. fromJson reads the two values in any key order and ignores other keys. It fails if
 * either value is null or absent. toJson emits both values in a fixed order.
 */
package io.zaltalia.rdr2map.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class TagFiltersJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<TagFilters>() {
  private val options: JsonReader.Options = JsonReader.Options.of("cycles", "valid_for_today")

  /**
   * JSON object keys are strings, so Moshi's map adapter turns each name into an Int. For example,
   * {"3": 7} reads as 3 to 7, and writing turns 3 back into the name "3".
   */
  private val mapOfIntIntAdapter: JsonAdapter<Map<Int, Int>> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, Int::class.javaObjectType,
      Int::class.javaObjectType), emptySet(), "cycles")

  private val booleanAdapter: JsonAdapter<Boolean> =
      moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "validForToday")

  /**
   * Capacity 32: 21 prefix characters, 10 of class name and one parenthesis.
   */
  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("TagFilters").append(')')
  }

  override fun fromJson(reader: JsonReader): TagFilters {
    var cycles: Map<Int, Int>? = null
    var validForToday: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> cycles = mapOfIntIntAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cycles",
            "cycles", reader)
        1 -> validForToday = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "validForToday", "valid_for_today", reader)
      }
    }
    reader.endObject()
    // validForToday has no default here, so a missing valid_for_today throws instead of becoming
    // false.
    return TagFilters(
        cycles = cycles ?: throw Util.missingProperty("cycles", "cycles", reader),
        validForToday = validForToday ?: throw Util.missingProperty("validForToday",
            "valid_for_today", reader)
    )
  }

  override fun toJson(writer: JsonWriter, filters: TagFilters?) {
    if (filters == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("cycles")
    mapOfIntIntAdapter.toJson(writer, filters.cycles)
    writer.name("valid_for_today")
    booleanAdapter.toJson(writer, filters.validForToday)
    writer.endObject()
  }
}
