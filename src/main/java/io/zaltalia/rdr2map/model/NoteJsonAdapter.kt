/*
 * Maps a Note to and from a JSON object with the keys id, map_id, title, description, color,
 * latitude and longitude. fromJson accepts keys in any order, skips unknown ones, and builds the
 * Note only after the object closes. toJson writes all seven keys in a fixed order. Only color may
 * be missing or null. Every other key is required and must not be JSON null. The marker is never
 * read or written.
 */
package io.zaltalia.rdr2map.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class NoteJsonAdapter(moshi: Moshi) : JsonAdapter<Note>() {
  /**
   * Each name's index is the number that its when branch matches, so 0 is id and 6 is longitude.
   * Reordering this list without the branches would swap fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "map_id", "title",
      "description", "color", "latitude", "longitude")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "mapId")

  /**
   * color is the only field read through a nullable adapter, so a JSON null stores null here
   * instead of failing.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "color")

  /**
   * Used for both latitude and longitude.
   */
  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(),
      "latitude")

  override fun fromJson(reader: JsonReader): Note {
    var id: String? = null
    var mapId: Int? = null
    var title: String? = null
    var description: String? = null
    var color: String? = null
    var latitude: Double? = null
    var longitude: Double? = null

    reader.beginObject()
    while (reader.hasNext()) {
      // A duplicated key keeps the value read last, since each branch simply reassigns its local.
      when (reader.selectName(options)) {
        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        // Errors name both the Kotlin property mapId and the JSON key map_id, so a failure can be
        // traced either way.
        1 -> mapId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mapId", "map_id",
            reader)
        2 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title",
            reader)
        3 -> description = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("description",
            "description", reader)
        4 -> color = nullableStringAdapter.fromJson(reader)
        5 -> latitude = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("latitude",
            "latitude", reader)
        6 -> longitude = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("longitude",
            "longitude", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()

    // Example: an object without latitude passes the loop and then throws at the latitude
    // argument. An object without color still succeeds, with color left null.
    return Note(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        mapId = mapId ?: throw Util.missingProperty("mapId", "map_id", reader),
        title = title ?: throw Util.missingProperty("title", "title", reader),
        description = description ?: throw Util.missingProperty("description", "description",
            reader),
        color = color,
        latitude = latitude ?: throw Util.missingProperty("latitude", "latitude", reader),
        longitude = longitude ?: throw Util.missingProperty("longitude", "longitude", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: Note?) {
    if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")

    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value.id)

    writer.name("map_id")
    intAdapter.toJson(writer, value.mapId)

    writer.name("title")
    stringAdapter.toJson(writer, value.title)

    writer.name("description")
    stringAdapter.toJson(writer, value.description)

    writer.name("color")
    nullableStringAdapter.toJson(writer, value.color)

    writer.name("latitude")
    doubleAdapter.toJson(writer, value.latitude)

    writer.name("longitude")
    doubleAdapter.toJson(writer, value.longitude)

    writer.endObject()
  }

  override fun toString(): String = buildString(26) {
    append("GeneratedJsonAdapter(").append("Note").append(')')
  }
}
