/*
 * Converts a Location to and from a JSON object with snake_case keys, using one delegate adapter
 * per value type taken from the Moshi instance at construction. fromJson accepts keys in any
 * order, keeps each recognised value in a local and skips unknown keys. Only after endObject does
 * it check that every required value arrived, then it builds the Location. toJson writes all
 * eleven keys in a fixed order through the same delegates. region_id, description and features are
 * the only optional values, and any other key that is absent or explicitly null raises an error.
 */
package io.zaltalia.rdr2map.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import com.aungkyawpaing.geoshi.model.Feature

class LocationJsonAdapter(moshi: Moshi) : JsonAdapter<Location>() {

  /**
   * Key order sets the index that selectName returns, so 0 is id and 10 is features. Inserting or
   * reordering a key means renumbering the when branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(
      "id",
      "category_id",
      "region_id",
      "map_id",
      "title",
      "description",
      "latitude",
      "longitude",
      "media",
      "tags",
      "features")

  /**
   * Resolves primitive int. The trailing name only labels lookup errors, and this one adapter also
   * serves category_id and map_id.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(), "id")

  /**
   * Uses the boxed Integer type so that region_id can be read and written as JSON null.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter<Int?>(Int::class.javaObjectType, emptySet(),
      "regionId")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(),
      "title")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java, emptySet(),
      "description")

  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter<Double>(Double::class.java, emptySet(),
      "latitude")

  private val listOfMediaItemAdapter: JsonAdapter<List<MediaItem>> = moshi.adapter(Types.newParameterizedType(List::class.java,
      MediaItem::class.java), emptySet(), "media")

  /**
   * The element type is boxed Integer because generic type arguments cannot be primitive.
   */
  private val setOfIntAdapter: JsonAdapter<Set<Int>> = moshi.adapter(Types.newParameterizedType(Set::class.java,
      Int::class.javaObjectType), emptySet(), "tags")

  private val nullableListOfFeatureAdapter: JsonAdapter<List<Feature>?> = moshi.adapter(Types.newParameterizedType(List::class.java,
      Feature::class.java), emptySet(), "features")

  /**
   * Each value waits in a nullable local until the loop ends. A repeated key overwrites the
   * earlier value, so the last occurrence wins.
   */
  override fun fromJson(reader: JsonReader): Location {
    var idValue: Int? = null
    var categoryIdValue: Int? = null
    var regionIdValue: Int? = null
    var mapIdValue: Int? = null
    var titleValue: String? = null
    var descriptionValue: String? = null
    var latitudeValue: Double? = null
    var longitudeValue: Double? = null
    var mediaList: List<MediaItem>? = null
    var tagsSet: Set<Int>? = null
    var featuresList: List<Feature>? = null
    reader.beginObject()
    // selectName gives the key's index in options, or -1 for an unknown key. For -1, both the name
    // and its value are skipped so the reader stays aligned on the next entry.
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A non-null field given an explicit JSON null fails here, before the object ends, and
          // the error names both the property and the JSON key.
          idValue = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
              reader)
        }
        1 -> {
          categoryIdValue = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("categoryId",
              "category_id", reader)
        }
        // No null check here, so an absent region_id and a JSON null both leave regionIdValue
        // null.
        2 -> regionIdValue = nullableIntAdapter.fromJson(reader)
        3 -> {
          mapIdValue = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mapId", "map_id",
              reader)
        }
        4 -> {
          titleValue = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title",
              "title", reader)
        }
        5 -> descriptionValue = nullableStringAdapter.fromJson(reader)
        6 -> {
          latitudeValue = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("latitude",
              "latitude", reader)
        }
        7 -> {
          longitudeValue = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("longitude",
              "longitude", reader)
        }
        8 -> {
          mediaList = listOfMediaItemAdapter.fromJson(reader) ?: throw Util.unexpectedNull("media",
              "media", reader)
        }
        9 -> {
          tagsSet = setOfIntAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tags",
              "tags", reader)
        }
        10 -> featuresList = nullableListOfFeatureAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Absent required keys are detected only here. For example, an object lacking latitude throws
    // the missing-property error for latitude even after every other key was read.
    return Location(
        id = idValue ?: throw Util.missingProperty("id", "id", reader),
        categoryId = categoryIdValue ?: throw Util.missingProperty("categoryId", "category_id", reader),
        regionId = regionIdValue,
        mapId = mapIdValue ?: throw Util.missingProperty("mapId", "map_id", reader),
        title = titleValue ?: throw Util.missingProperty("title", "title", reader),
        description = descriptionValue,
        latitude = latitudeValue ?: throw Util.missingProperty("latitude", "latitude", reader),
        longitude = longitudeValue ?: throw Util.missingProperty("longitude", "longitude", reader),
        media = mediaList ?: throw Util.missingProperty("media", "media", reader),
        tags = tagsSet ?: throw Util.missingProperty("tags", "tags", reader),
        features = featuresList
    )
  }

  /**
   * A null input throws NullPointerException instead of being written as JSON null. Callers that
   * need null must wrap the adapter with nullSafe.
   */
  override fun toJson(writer: JsonWriter, value_: Location?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value_.id)
    writer.name("category_id")
    intAdapter.toJson(writer, value_.categoryId)
    writer.name("region_id")
    // Null optional values are passed to the writer, and its serializeNulls setting decides
    // whether the key appears.
    nullableIntAdapter.toJson(writer, value_.regionId)
    writer.name("map_id")
    intAdapter.toJson(writer, value_.mapId)
    writer.name("title")
    stringAdapter.toJson(writer, value_.title)
    writer.name("description")
    nullableStringAdapter.toJson(writer, value_.description)
    writer.name("latitude")
    doubleAdapter.toJson(writer, value_.latitude)
    writer.name("longitude")
    doubleAdapter.toJson(writer, value_.longitude)
    writer.name("media")
    listOfMediaItemAdapter.toJson(writer, value_.media)
    writer.name("tags")
    setOfIntAdapter.toJson(writer, value_.tags)
    writer.name("features")
    nullableListOfFeatureAdapter.toJson(writer, value_.features)
    writer.endObject()
  }

  /**
   * Capacity 30 is exactly the text length: 21 characters of prefix, 8 for Location and 1 closing
   * parenthesis.
   */
  override fun toString(): String = buildString(30) {
    append("GeneratedJsonAdapter(").append("Location").append(')')
  }
}
