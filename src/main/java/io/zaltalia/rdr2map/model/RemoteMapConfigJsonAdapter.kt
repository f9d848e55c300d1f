/*
 * Reads and writes RemoteMapConfig as a JSON object with start_lat, start_lng, initial_zoom and
 * tile_sets. Each value goes through a Moshi adapter that is resolved once in the constructor.
 * fromJson gathers the values in whatever key order they arrive and builds the result only after
 * the object closes. All four keys are required, so there is no default-argument path.
 */
package io.zaltalia.rdr2map.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class RemoteMapConfigJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RemoteMapConfig>() {
  /**
   * The index order must match the when branches: 0 is start_lat and 3 is tile_sets.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("start_lat", "start_lng",
      "initial_zoom", "tile_sets")

  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType,
      emptySet(), "startLat")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "startZoom")

  /**
   * Built from the parameterized type List<TileSet>, so each array element is handled by whatever
   * adapter Moshi has for TileSet.
   */
  private val listOfTileSetAdapter: JsonAdapter<List<TileSet>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, TileSet::class.java), emptySet(),
      "tileSets")

  /**
   * Capacity 37 is the exact length: 21 characters of prefix, 15 of class name and the closing
   * parenthesis.
   */
  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("RemoteMapConfig").append(')')
  }

  override fun fromJson(reader: JsonReader): RemoteMapConfig {
    var startLat: Double? = null
    var startLng: Double? = null
    var startZoom: Int? = null
    var tileSets: List<TileSet>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> startLat = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("startLat",
            "start_lat", reader)
        1 -> startLng = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("startLng",
            "start_lng", reader)
        // Moshi's int adapter rejects a fractional number such as 12.5 instead of rounding it.
        2 -> startZoom = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("startZoom",
            "initial_zoom", reader)
        3 -> tileSets = listOfTileSetAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tileSets",
            "tile_sets", reader)
      }
    }
    reader.endObject()
    // A key that holds JSON null has already failed inside the loop; a key never seen fails here,
    // and the error names both the Kotlin and the JSON name.
    return RemoteMapConfig(
        startLat = startLat ?: throw Util.missingProperty("startLat", "start_lat", reader),
        startLng = startLng ?: throw Util.missingProperty("startLng", "start_lng", reader),
        startZoom = startZoom ?: throw Util.missingProperty("startZoom", "initial_zoom", reader),
        tileSets = tileSets ?: throw Util.missingProperty("tileSets", "tile_sets", reader)
    )
  }

  override fun toJson(writer: JsonWriter, config: RemoteMapConfig?) {
    if (config == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("start_lat")
    doubleAdapter.toJson(writer, config.startLat)
    writer.name("start_lng")
    doubleAdapter.toJson(writer, config.startLng)
    writer.name("initial_zoom")
    intAdapter.toJson(writer, config.startZoom)
    writer.name("tile_sets")
    listOfTileSetAdapter.toJson(writer, config.tileSets)
    writer.endObject()
  }
}
