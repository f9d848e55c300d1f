/*
 * Serializes MapStyleConfig as a JSON object with the keys style_template and display_groups,
 * using a String adapter and a DisplayGroups adapter taken from Moshi. fromJson accepts the two
 * keys in any order, skips any others and requires both values. toJson writes them back in options
 * order.
 */
package io.zaltalia.rdr2map.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class MapStyleConfigJsonAdapter(moshi: Moshi) : JsonAdapter<MapStyleConfig>() {

  /**
   * Index 0 is style_template and 1 is display_groups, matching the when branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(
      "style_template",
      "display_groups")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(
      String::class.java, emptySet(), "styleTemplate")

  private val displayGroupsAdapter: JsonAdapter<DisplayGroups> = moshi.adapter(
      DisplayGroups::class.java, emptySet(), "displayGroups")

  override fun fromJson(reader: JsonReader): MapStyleConfig {
    var styleTemplate: String? = null
    var displayGroups: DisplayGroups? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          styleTemplate = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "styleTemplate", "style_template", reader)
        }
        1 -> {
          // An explicit null for display_groups fails here, while a missing one fails after
          // endObject.
          displayGroups = displayGroupsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("displayGroups",
              "display_groups", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The missing-property errors carry both the Kotlin name and the JSON key, for example
    // displayGroups and display_groups.
    return MapStyleConfig(
        styleTemplate = styleTemplate ?: throw Util.missingProperty("styleTemplate",
            "style_template", reader),
        displayGroups = displayGroups ?: throw Util.missingProperty("displayGroups",
            "display_groups", reader)
    )
  }

  /**
   * A null input throws NullPointerException, so nullSafe is needed to write JSON null.
   */
  override fun toJson(writer: JsonWriter, value_: MapStyleConfig?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("style_template")
    stringAdapter.toJson(writer, value_.styleTemplate)
    writer.name("display_groups")
    displayGroupsAdapter.toJson(writer, value_.displayGroups)
    writer.endObject()
  }

  /**
   * Capacity 36 is 21 prefix characters, 14 for MapStyleConfig and 1 closing parenthesis.
   */
  override fun toString(): String = buildString(36) {
    append("GeneratedJsonAdapter(").append("MapStyleConfig").append(')')
  }
}
