/*
 * A hand-written Moshi adapter for MarkerConfig that reads five integer fields in any key order,
 * skips unknown keys and writes the fields back in a fixed order. fromJson gathers values into
 * nullable locals and builds MarkerConfig only after the object closes. It fails if any field was
 * absent or null.
 */
package io.zaltalia.rdr2map.model

import com.squareup.moshi.internal.Util
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class MarkerConfigJsonAdapter(moshi: Moshi) : JsonAdapter<MarkerConfig>() {
    /**
     * selectName returns 0 for width through 4 for pixelRatio, or -1 for any other key.
     */
    private val options = JsonReader.Options.of("width", "height", "x", "y", "pixelRatio")
    /**
     * One adapter serves all five fields.
     */
    private val intAdapter = moshi.adapter<Int>(Int::class.javaPrimitiveType!!, setOf(), "width")
    override fun fromJson(reader: JsonReader): MarkerConfig {
        var width: Int? = null
        var height: Int? = null
        var x: Int? = null
        var y: Int? = null
        var pixelRatio: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A repeated key overwrites the earlier value. An explicit JSON null fails at once
                // instead of counting as missing.
                0 -> width = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("width", "width", reader)
                1 -> height = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("height", "height", reader)
                2 -> x = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("x", "x", reader)
                3 -> y = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("y", "y", reader)
                4 -> pixelRatio = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pixelRatio", "pixelRatio", reader)
                -1 -> {
                    // Both the name and the value of an unknown key are consumed so the loop stays
                    // aligned on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return MarkerConfig(
                width ?: throw Util.missingProperty("width", "width", reader),
                height ?: throw Util.missingProperty("height", "height", reader),
                x ?: throw Util.missingProperty("x", "x", reader),
                y ?: throw Util.missingProperty("y", "y", reader),
                pixelRatio ?: throw Util.missingProperty("pixelRatio", "pixelRatio", reader))
    }

    override fun toJson(writer: JsonWriter, value: MarkerConfig?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("width")
        intAdapter.toJson(writer, value.width)
        writer.name("height")
        intAdapter.toJson(writer, value.height)
        writer.name("x")
        intAdapter.toJson(writer, value.x)
        writer.name("y")
        intAdapter.toJson(writer, value.y)
        writer.name("pixelRatio")
        intAdapter.toJson(writer, value.pixelRatio)
        writer.endObject()
    }

    override fun toString(): String {
        // The capacity of 34 matches GeneratedJsonAdapter(MarkerConfig), which is 21 + 12 + 1
        // characters.
        return buildString(34) {
            append("GeneratedJsonAdapter(").append("MarkerConfig").append(')')
        }
    }
}
