/*
 * Maps SearchResult to and from a JSON object that holds a locations array of integers and a notes
 * array of strings. fromJson reads the keys in any order, skips unknown ones and requires both
 * arrays. toJson writes locations and then notes.
 */
package io.zaltalia.rdr2map.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class SearchResultJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<SearchResult>() {
  private val options: JsonReader.Options = JsonReader.Options.of("locations", "notes")

  /**
   * Int::class.javaObjectType gives the boxed Integer element type, because a List type argument
   * cannot be primitive.
   */
  private val listOfIntAdapter: JsonAdapter<List<Int>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Int::class.javaObjectType),
          emptySet(), "locations")

  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
          "notes")

  /**
   * Capacity 34: 21 prefix characters, 12 of class name and one parenthesis.
   */
  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("SearchResult").append(')')
  }

  override fun fromJson(reader: JsonReader): SearchResult {
    var locations: List<Int>? = null
    var notes: List<String>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        // An empty array is accepted and yields an empty list; only JSON null or a missing key
        // fails.
        0 -> locations = listOfIntAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("locations", "locations", reader)
        1 -> notes = listOfStringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("notes", "notes", reader)
      }
    }
    reader.endObject()
    return SearchResult(
        locations = locations ?: throw Util.missingProperty("locations", "locations", reader),
        notes = notes ?: throw Util.missingProperty("notes", "notes", reader)
    )
  }

  /**
   * A null result throws instead of writing JSON null; callers that need null must go through
   * nullSafe().
   */
  override fun toJson(writer: JsonWriter, result: SearchResult?) {
    if (result == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("locations")
    listOfIntAdapter.toJson(writer, result.locations)
    writer.name("notes")
    listOfStringAdapter.toJson(writer, result.notes)
    writer.endObject()
  }
}
