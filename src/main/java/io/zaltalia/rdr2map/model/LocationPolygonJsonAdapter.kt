/*
 * Reads and writes a LocationPolygon as a JSON object with one required key, path, and hands the
 * point list to a Moshi adapter for List of LatLng. Unknown keys are skipped. A path that is
 * missing or null throws a data error.
 */
package io.zaltalia.rdr2map.model

import com.google.android.gms.maps.model.LatLng
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class LocationPolygonJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LocationPolygon>() {
  private val options: JsonReader.Options = JsonReader.Options.of(
      "path")

  /**
   * How each LatLng is encoded depends entirely on the adapter registered for LatLng in the
   * supplied Moshi instance.
   */
  private val listOfLatLngAdapter: JsonAdapter<List<LatLng>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, LatLng::class.java), setOf(), "path")

  override fun fromJson(reader: JsonReader): LocationPolygon {
    var path: List<LatLng>? = null
    reader.beginObject()
    // Index 0 means path and -1 means an unknown key, whose name and value are both discarded.
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> path = listOfLatLngAdapter.fromJson(reader) ?: throw Util.unexpectedNull("path",
            "path", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return LocationPolygon(
        path = path ?: throw Util.missingProperty("path", "path", reader)
    )
  }

  /**
   * A null input throws. Wrap the adapter with nullSafe to emit JSON null.
   */
  override fun toJson(writer: JsonWriter, value_: LocationPolygon?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("path")
    listOfLatLngAdapter.toJson(writer, value_.path)
    writer.endObject()
  }

  /**
   * Capacity 37 matches 21 prefix characters, 15 for LocationPolygon and the closing parenthesis.
   */
  override fun toString(): String = buildString(37) {
    append("GeneratedJsonAdapter(").append("LocationPolygon").append(')')
  }
}
