/*
 * Converts a Preset to and from a JSON object with the keys id, title, categories and order, using
 * Moshi adapters fetched once in the constructor. Reading walks the object's keys, stores each
 * value in a nullable local and builds the Preset only after endObject, so keys may come in any
 * order. Writing always emits the four keys in that same fixed order.
 */
package io.zaltalia.rdr2map.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class PresetJsonAdapter(moshi: Moshi) : JsonAdapter<Preset>() {
  /**
   * selectName returns the index of a matched key in this list, so the when branches 0 to 3 depend
   * on this order; the JSON key "categories" fills categoryIds.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "title", "categories", "order")
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")
  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "title")
  /**
   * The set's element type uses the boxed Integer class, because a generic type argument cannot be
   * a primitive int.
   */
  private val setOfIntAdapter: JsonAdapter<Set<Int>> =
      moshi.adapter(Types.newParameterizedType(Set::class.java, Int::class.javaObjectType),
      emptySet(), "categoryIds")

  override fun fromJson(reader: JsonReader): Preset {
    var id: Int? = null
    var title: String? = null
    var categoryIds: Set<Int>? = null
    var order: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Any key not in the options list yields -1 and is skipped.
      when (reader.selectName(options)) {
        // An explicit JSON null throws here instead of leaving the field unset, and a repeated key
        // overwrites the earlier value.
        0 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title",
            reader)
        2 -> categoryIds = setOfIntAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("categoryIds", "categories", reader)
        3 -> order = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("order", "order",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // If any of the four keys never appeared, missingProperty throws, naming both the Kotlin
    // property and its JSON key.
    return Preset(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        title = title ?: throw Util.missingProperty("title", "title", reader),
        categoryIds = categoryIds ?: throw Util.missingProperty("categoryIds", "categories",
            reader),
        order = order ?: throw Util.missingProperty("order", "order", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: Preset?) {
    // A null Preset is rejected, so callers must wrap this adapter with nullSafe() to write null.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe()" +
          " to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value.id)
    writer.name("title")
    stringAdapter.toJson(writer, value.title)
    writer.name("categories")
    setOfIntAdapter.toJson(writer, value.categoryIds)
    writer.name("order")
    intAdapter.toJson(writer, value.order)
    writer.endObject()
  }

  override fun toString(): String = buildString(28) {
      append("GeneratedJsonAdapter(").append("Preset").append(')')
  }
}
