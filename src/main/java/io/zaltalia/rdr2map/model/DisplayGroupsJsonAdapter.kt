/*
 * Converts DisplayGroups to and from a JSON object whose single required key, categories, holds an
 * object of lists. All nested work goes to one map adapter obtained from Moshi at construction.
 * That map adapter in turn uses the DisplayGroupType adapter for each list element.
 */
package io.zaltalia.rdr2map.model

import com.squareup.moshi.internal.Util

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

internal class DisplayGroupsJsonAdapter(moshi: Moshi) : JsonAdapter<DisplayGroups>() {
    private val options = JsonReader.Options.of("categories")
    /**
     * Integer is the boxed key type. JSON object keys are strings, so Moshi's map adapter parses a
     * key such as "5" into 5 on read and writes it back as "5".
     */
    private val mapOfIntListOfDisplayGroupTypeAdapter = moshi.adapter<Map<Int, List<DisplayGroupType>>>(
        Types.newParameterizedType(
            Map::class.java,
            Integer::class.java,
            Types.newParameterizedType(List::class.java, DisplayGroupType::class.java)
        ),
        emptySet(),
        "categories"
    )

    override fun toJson(writer: JsonWriter, value_: DisplayGroups?) {
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values."
            )
        }
        writer.beginObject()
        writer.name("categories")
        mapOfIntListOfDisplayGroupTypeAdapter.toJson(writer, value_.categories)
        writer.endObject()
    }

    /**
     * For {"categories":{"5":[{"type":"a"}]}} the result maps 5 to a one-element list whose entry
     * has type a and null properties. A null or missing categories throws.
     */
    override fun fromJson(reader: JsonReader): DisplayGroups {
        var categories: Map<Int, List<DisplayGroupType>>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> categories = mapOfIntListOfDisplayGroupTypeAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("categories", "categories", reader)
                -1 -> {
                    // Unknown name: skip it together with its value
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return DisplayGroups(
            categories = categories ?: throw Util.missingProperty("categories", "categories", reader)
        )
    }

    override fun toString(): String {
        val sb = StringBuilder(35)
        sb.append("GeneratedJsonAdapter(").append("DisplayGroups").append(')')
        return sb.toString()
    }
}
