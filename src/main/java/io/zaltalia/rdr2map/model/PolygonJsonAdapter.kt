/*
 * Reads and writes a Polygon as a JSON object with the keys title and coords. The coords value is
 * a list decoded element by element through the LatLng adapter that the supplied Moshi provides.
 * fromJson gathers both values while scanning keys, skips any other key, and builds the Polygon
 * after the object closes. Both keys are required and neither may be JSON null. toJson writes
 * title and then coords.
 */
package io.zaltalia.rdr2map.model

import com.google.android.gms.maps.model.LatLng
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class PolygonJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Polygon>() {
  private val options: JsonReader.Options = JsonReader.Options.of("title", "coords")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "title")

  /**
   * The List<LatLng> adapter is resolved once, when this adapter is constructed, and reused on
   * every call.
   */
  private val listOfLatLngAdapter: JsonAdapter<List<LatLng>> = moshi.adapter(Types.newParameterizedType(List::class.java, LatLng::class.java), emptySet(), "coordinates")

  override fun fromJson(reader: JsonReader): Polygon {
    reader.beginObject()
    var title: String? = null
    var coordinates: List<LatLng>? = null
    while (reader.hasNext()) {
      val _selectedOption: Int = reader.selectName(options)
      when (_selectedOption) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }

        // A repeated title key keeps the last value read.
        0 -> {
          title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title",
              reader)
        }

        1 -> {
          // An empty coords array is accepted and gives an empty list. Only JSON null, or an
          // absent key, is rejected.
          coordinates = listOfLatLngAdapter.fromJson(reader) ?: throw Util.unexpectedNull("coordinates",
              "coords", reader)
        }
      }
    }

    reader.endObject()
    // Absence is checked only here, after endObject, so each failure reports the first missing
    // field in argument order.
    return Polygon(
        title = title ?: throw Util.missingProperty("title", "title", reader),
        coordinates = coordinates ?: throw Util.missingProperty("coordinates", "coords", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: Polygon?) {
    if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    writer.beginObject()
    writer.name("title")
    stringAdapter.toJson(writer, value.title)
    writer.name("coords")
    listOfLatLngAdapter.toJson(writer, value.coordinates)
    writer.endObject()
  }

  override fun toString(): String = buildString(29) {
    append("GeneratedJsonAdapter(").append("Polygon").append(')')
  }
}
