/*
 * Converts DisplayGroupType to and from a JSON object holding a required type string and an
 * optional properties object. The properties map goes to the adapter Moshi supplies for
 * Map<String, Any>, so its values arrive as plain JSON structures such as nested maps, lists,
 * strings, numbers and booleans. Reading accepts keys in any order and checks only type once the
 * object closes.
 */
package io.zaltalia.rdr2map.model

import com.squareup.moshi.internal.Util

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

@SuppressWarnings("unchecked")
internal class DisplayGroupTypeJsonAdapter(moshi: Moshi) : JsonAdapter<DisplayGroupType>() {
    private val options = JsonReader.Options.of("type", "properties")
    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "type")
    /**
     * Values are typed Any, so their shape is not checked on read; under Moshi's default handling,
     * numbers come back as Double.
     */
    private val nullableMapOfStringAnyAdapter = moshi.adapter<Map<String, Any>>(
        Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java),
        emptySet(),
        "properties"
    )

    override fun toJson(writer: JsonWriter, value_: DisplayGroupType?) {
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values."
            )
        }
        writer.beginObject()
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.name("properties")
        nullableMapOfStringAnyAdapter.toJson(writer, value_.properties)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): DisplayGroupType {
        var type: String? = null
        var properties: Map<String, Any>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> type = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("type", "type", reader)
                // Unlike type, a JSON null here is accepted and simply leaves properties null.
                1 -> properties = nullableMapOfStringAnyAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name: skip it together with its value
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For {"type":"x"} this yields type x and null properties.
        return DisplayGroupType(
            type = type ?: throw Util.missingProperty("type", "type", reader),
            properties = properties
        )
    }

    override fun toString(): String {
        val sb = StringBuilder(38)
        sb.append("GeneratedJsonAdapter(").append("DisplayGroupType").append(')')
        return sb.toString()
    }
}
