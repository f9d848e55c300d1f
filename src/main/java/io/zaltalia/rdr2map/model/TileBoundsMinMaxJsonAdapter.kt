/*
 * Reads and writes TileBoundsMinMax as a JSON object of two integers, min and max, and uses one
 * shared int adapter for both. Both keys are required. Unknown keys are skipped, and a repeated
 * key keeps its last value.
 */
package io.zaltalia.rdr2map.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class TileBoundsMinMaxJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<TileBoundsMinMax>() {
  private val options: JsonReader.Options = JsonReader.Options.of("min", "max")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "min")

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("TileBoundsMinMax").append(')')
  }

  override fun fromJson(reader: JsonReader): TileBoundsMinMax {
    var min: Int? = null
    var max: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        // Each value passes through Moshi's int reading, so a fractional or out-of-range number
        // fails instead of being truncated.
        0 -> min = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("min", "min", reader)
        1 -> max = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("max", "max", reader)
      }
    }
    reader.endObject()
    // Example: {"min": 2, "max": 5} yields min 2 and max 5, while {"min": 2} throws from
    // missingProperty for max.
    return TileBoundsMinMax(
        min = min ?: throw Util.missingProperty("min", "min", reader),
        max = max ?: throw Util.missingProperty("max", "max", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: TileBoundsMinMax?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("min")
    intAdapter.toJson(writer, value.min)
    writer.name("max")
    intAdapter.toJson(writer, value.max)
    writer.endObject()
  }
}
