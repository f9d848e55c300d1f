/*
 * Maps a MapData object to and from JSON, passing the nested groups, config, regions and map style
 * to adapters resolved from Moshi at construction. fromJson collects values from keys in any order
 * into locals and skips unrecognised keys. Once the object closes it builds MapData, failing if
 * id, title, slug, url, groups or config is missing. toJson emits the eleven keys in the same
 * order as the options list. If a key appears more than once, the last value read is kept.
 */
package io.zaltalia.rdr2map.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class MapDataJsonAdapter(moshi: Moshi) : JsonAdapter<MapData>() {

  /**
   * Index positions must match the when branches in fromJson; "enabled" and "work_in_progress" map
   * to enabled and workInProgress.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(
      "id",
      "title",
      "slug",
      "url",
      "groups",
      "available",
      "enabled",
      "work_in_progress",
      "config",
      "regions",
      "map_style")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(
      Int::class.java, emptySet(), "id")

  /**
   * One String adapter is shared by title, slug and url, and all three are required and non-null.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(
      String::class.java, emptySet(), "title")

  private val listOfCategoryGroupAdapter: JsonAdapter<List<CategoryGroup>> = moshi.adapter(
      Types.newParameterizedType(List::class.java, CategoryGroup::class.java),
      emptySet(), "groups")

  /**
   * Boxed Boolean lets available, enabled and work_in_progress each be true, false or null.
   */
  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter<Boolean?>(
      Boolean::class.javaObjectType, emptySet(), "available")

  /**
   * Declared non-null because config is required, so fromJson rejects an explicit JSON null for
   * it.
   */
  private val remoteMapConfigAdapter: JsonAdapter<RemoteMapConfig> = moshi.adapter(
      RemoteMapConfig::class.java, emptySet(), "config")

  private val nullableListOfRegionAdapter: JsonAdapter<List<Region>?> = moshi.adapter(
      Types.newParameterizedType(List::class.java, Region::class.java),
      emptySet(), "regions")

  private val nullableMapStyleConfigAdapter: JsonAdapter<MapStyleConfig?> = moshi.adapter(
      MapStyleConfig::class.java, emptySet(), "mapStyle")

  /**
   * The three flags stay null when they are absent or null in JSON, so a missing flag becomes
   * null, not false.
   */
  override fun fromJson(reader: JsonReader): MapData {
    var mapId: Int? = null
    var titleValue: String? = null
    var slugText: String? = null
    var urlText: String? = null
    var groupList: List<CategoryGroup>? = null
    var isAvailable: Boolean? = null
    var isEnabled: Boolean? = null
    var isWorkInProgress: Boolean? = null
    var remoteConfig: RemoteMapConfig? = null
    var regionList: List<Region>? = null
    var mapStyleConfig: MapStyleConfig? = null
    reader.beginObject()
    // selectName yields the options index, or -1 for an unknown key. The -1 branch consumes that
    // whole entry, so nested objects under unfamiliar keys do not upset parsing.
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          mapId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        }
        1 -> {
          titleValue = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title",
              "title", reader)
        }
        2 -> {
          slugText = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("slug",
              "slug", reader)
        }
        3 -> {
          urlText = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url",
              "url", reader)
        }
        4 -> {
          groupList = listOfCategoryGroupAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "groups", "groups", reader)
        }
        // No null check, so these three flags are optional and accept an explicit null.
        5 -> isAvailable = nullableBooleanAdapter.fromJson(reader)
        6 -> isEnabled = nullableBooleanAdapter.fromJson(reader)
        7 -> isWorkInProgress = nullableBooleanAdapter.fromJson(reader)
        8 -> {
          // A null config fails right here, while an absent config fails only after endObject, in
          // the constructor call.
          remoteConfig = remoteMapConfigAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "config", "config", reader)
        }
        // regions and map_style are optional, and both an absent key and a JSON null leave the
        // value null.
        9 -> regionList = nullableListOfRegionAdapter.fromJson(reader)
        10 -> mapStyleConfig = nullableMapStyleConfigAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Required values are checked in argument order. For example, if both title and url are
    // missing, the error names title first.
    return MapData(
        id = mapId ?: throw Util.missingProperty("id", "id", reader),
        title = titleValue ?: throw Util.missingProperty("title", "title", reader),
        slug = slugText ?: throw Util.missingProperty("slug", "slug", reader),
        url = urlText ?: throw Util.missingProperty("url", "url", reader),
        groups = groupList ?: throw Util.missingProperty("groups", "groups", reader),
        available = isAvailable,
        enabled = isEnabled,
        workInProgress = isWorkInProgress,
        config = remoteConfig ?: throw Util.missingProperty("config", "config", reader),
        regions = regionList,
        mapStyle = mapStyleConfig
    )
  }

  /**
   * A null MapData throws rather than being written as JSON null. Use nullSafe for nullable
   * values.
   */
  override fun toJson(writer: JsonWriter, value_: MapData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value_.id)
    writer.name("title")
    stringAdapter.toJson(writer, value_.title)
    writer.name("slug")
    stringAdapter.toJson(writer, value_.slug)
    writer.name("url")
    stringAdapter.toJson(writer, value_.url)
    writer.name("groups")
    listOfCategoryGroupAdapter.toJson(writer, value_.groups)
    writer.name("available")
    // Null flags, regions and map style are handed to the writer, and its serializeNulls setting
    // decides whether those keys are written.
    nullableBooleanAdapter.toJson(writer, value_.available)
    writer.name("enabled")
    nullableBooleanAdapter.toJson(writer, value_.enabled)
    writer.name("work_in_progress")
    nullableBooleanAdapter.toJson(writer, value_.workInProgress)
    writer.name("config")
    remoteMapConfigAdapter.toJson(writer, value_.config)
    writer.name("regions")
    nullableListOfRegionAdapter.toJson(writer, value_.regions)
    writer.name("map_style")
    nullableMapStyleConfigAdapter.toJson(writer, value_.mapStyle)
    writer.endObject()
  }

  /**
   * Capacity 29 covers the 21-character prefix, 7 for MapData and the closing parenthesis.
   */
  override fun toString(): String = buildString(29) {
    append("GeneratedJsonAdapter(").append("MapData").append(')')
  }
}
