/*
 * Reads and writes ZoomTileBounds as a JSON object with keys x and y, each a TileBoundsMinMax
 * handled by one shared nested Moshi adapter. Parsing fills local x and y while walking the
 * object's names, skips unknown keys, and builds the result only once the object closes and both
 * values are set. Writing emits x, then y.
 */
package io.zaltalia.rdr2map.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ZoomTileBoundsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ZoomTileBounds>() {

    /**
     * The order of these names fixes the indexes selectName returns: 0 for x and 1 for y.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("x", "y")

    private val tileBoundsMinMaxAdapter: JsonAdapter<TileBoundsMinMax> =
        moshi.adapter(TileBoundsMinMax::class.java, emptySet(), "x")

    override fun fromJson(reader: JsonReader): ZoomTileBounds {
        reader.beginObject()

        var x: TileBoundsMinMax? = null
        var y: TileBoundsMinMax? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // An unknown name gives -1, and skipping both its name and its value leaves
                    // the reader on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // If a key is repeated, the later value overwrites the earlier one.
                    x = tileBoundsMinMaxAdapter.fromJson(reader)
                    // An explicit JSON null fails here, while an absent key fails after the loop
                    // through missingProperty.
                    if (x == null) throw Util.unexpectedNull("x", "x", reader)
                }
                1 -> {
                    y = tileBoundsMinMaxAdapter.fromJson(reader)
                    if (y == null) throw Util.unexpectedNull("y", "y", reader)
                }
            }
        }
        reader.endObject()
        if (x == null) throw Util.missingProperty("x", "x", reader)
        if (y == null) throw Util.missingProperty("y", "y", reader)
        return ZoomTileBounds(x, y)
    }

    override fun toJson(writer: JsonWriter, value_: ZoomTileBounds?) {
        value_?.let {
            writer.beginObject()
            writer.name("x")
            tileBoundsMinMaxAdapter.toJson(writer, it.x)
            writer.name("y")
            tileBoundsMinMaxAdapter.toJson(writer, it.y)
            writer.endObject()
        } ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    override fun toString(): String {
        return StringBuilder(36)
            .append("GeneratedJsonAdapter(")
            .append("ZoomTileBounds")
            .append(')')
            .toString()
    }
}
