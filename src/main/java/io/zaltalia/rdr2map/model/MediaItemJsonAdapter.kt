/*
 * Converts MediaItem to and from a JSON object with keys id, url and type, using the Int and
 * String adapters that Moshi supplies. fromJson walks the object's keys and collects each value
 * into a nullable local. It builds the MediaItem only after the object closes, so all three keys
 * must have appeared by then. toJson writes the three keys in a fixed order.
 */
package io.zaltalia.rdr2map.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class MediaItemJsonAdapter(
  moshi: Moshi
) : JsonAdapter<MediaItem>() {
  /**
   * The position of each name here is the index that selectName returns, and the when branches
   * below match on that index.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "url", "type")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

  /**
   * Shared by url and type, since both are non-null strings.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "url")

  override fun fromJson(reader: JsonReader): MediaItem {
    reader.beginObject()
    var id: Int? = null
    var url: String? = null
    var type: String? = null
    while (reader.hasNext()) {
      // A key that appears twice keeps the value read last, because each branch overwrites its
      // local.
      val _selectedOption: Int = reader.selectName(options)
      when (_selectedOption) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }

        0 -> {
          id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        }

        1 -> {
          url = stringAdapter.fromJson(reader) ?:         throw Util.unexpectedNull("url", "url", reader)
        }

        2 -> {
          type = stringAdapter.fromJson(reader) ?:         throw Util.unexpectedNull("type", "type", reader)
        }
      }
    }

    reader.endObject()
    // An absent key fails here, after endObject. A key that is present but holds JSON null has
    // already failed in its branch.
    return MediaItem(
      id = id ?: throw Util.missingProperty("id", "id", reader),
      url = url ?: throw Util.missingProperty("url", "url", reader),
      type = type ?: throw Util.missingProperty("type", "type", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: MediaItem?) {
    if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value.id)
    writer.name("url")
    stringAdapter.toJson(writer, value.url)
    writer.name("type")
    stringAdapter.toJson(writer, value.type)
    writer.endObject()
  }

  override fun toString(): String = buildString(31) {
    append("GeneratedJsonAdapter(").append("MediaItem").append(')')
  }
}
