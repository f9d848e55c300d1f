/*
 * Converts a Region to and from a JSON object with the keys id, parent_region_id, title, center_x,
 * center_y and features. The features value is a list of geoshi Feature values. Only id and title
 * are required and non-null. The parent id, both centre values and the feature list go through
 * nullable adapters, so a missing key or a JSON null leaves them null. fromJson collects fields
 * while scanning keys and skipping unknown ones, then builds the Region after the object closes.
 * toJson writes all six keys in that order.
 */
package io.zaltalia.rdr2map.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import com.aungkyawpaing.geoshi.model.Feature

class RegionJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Region>() {
  private val options: JsonReader.Options = JsonReader.Options.of("id", "parent_region_id", "title",
      "center_x", "center_y", "features")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

  /**
   * javaObjectType requests the boxed Integer type, which matches this adapter's nullable Int?
   * declaration.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "parentRegionId")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "title")

  /**
   * Shared by centerX and centerY.
   */
  private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
      emptySet(), "centerX")

  /**
   * Feature elements are decoded through whatever adapter the supplied Moshi provides for Feature.
   */
  private val nullableListOfFeatureAdapter: JsonAdapter<List<Feature>?> = moshi.adapter(Types.newParameterizedType(List::class.java, Feature::class.java),
      emptySet(), "features")

  override fun fromJson(reader: JsonReader): Region {
    reader.beginObject()
    var id: Int? = null
    var parentRegionId: Int? = null
    var title: String? = null
    var centerX: Double? = null
    var centerY: Double? = null
    var features: List<Feature>? = null
    while (reader.hasNext()) {
      val _selectedOption: Int = reader.selectName(options)
      when (_selectedOption) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }

        0 -> {
          id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
              reader)
        }

        1 -> {
          // There is no null check here, so a JSON null stores null. A later duplicate key can
          // replace an earlier number with null.
          parentRegionId = nullableIntAdapter.fromJson(reader)
        }

        2 -> {
          title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title",
              "title", reader)
        }

        3 -> {
          centerX = nullableDoubleAdapter.fromJson(reader)
        }

        4 -> {
          centerY = nullableDoubleAdapter.fromJson(reader)
        }

        5 -> {
          features = nullableListOfFeatureAdapter.fromJson(reader)
        }
      }
    }

    reader.endObject()
    // Example: {"id":3,"title":"X"} yields id 3 and title X, with a null parent, null centres and
    // null features. Dropping title throws at the title argument.
    return Region(
      id = id ?: throw Util.missingProperty("id", "id", reader),
      parentRegionId = parentRegionId,
      title = title ?: throw Util.missingProperty("title", "title", reader),
      centerX = centerX,
      centerY = centerY,
      features = features
    )
  }

  /**
   * Nullable fields are passed straight to their adapters, so a null parent, centre or feature
   * list goes to the writer as null.
   */
  override fun toJson(writer: JsonWriter, value: Region?) {
    if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value.id)
    writer.name("parent_region_id")
    nullableIntAdapter.toJson(writer, value.parentRegionId)
    writer.name("title")
    stringAdapter.toJson(writer, value.title)
    writer.name("center_x")
    nullableDoubleAdapter.toJson(writer, value.centerX)
    writer.name("center_y")
    nullableDoubleAdapter.toJson(writer, value.centerY)
    writer.name("features")
    nullableListOfFeatureAdapter.toJson(writer, value.features)
    writer.endObject()
  }

  override fun toString(): String = buildString(28) {
    append("GeneratedJsonAdapter(").append("Region").append(')')
  }
}
