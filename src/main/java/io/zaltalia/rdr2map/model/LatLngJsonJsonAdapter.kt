/*
 * Reads and writes LatLngJson as a JSON object with the number keys lat and lng. It uses the same
 * pattern of a precomputed options table, nullable locals checked after the loop, and a fixed
 * write order.
 */
package io.zaltalia.rdr2map.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * JSON adapter for [LatLngJson].
 */
class LatLngJsonJsonAdapter(moshi: Moshi) : JsonAdapter<LatLngJson>() {
    private val options: JsonReader.Options = JsonReader.Options.of("lat", "lng")
    /**
     * One primitive double adapter handles both coordinates.
     */
    private val doubleAdapter: JsonAdapter<Double> =
        moshi.adapter(
            Double::class.javaPrimitiveType, emptySet(), "latitude"
        )

    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("LatLngJson").append(')')
    }

    /**
     * For input {"lat": 1.5, "lng": -2.0, "alt": 3} the result is LatLngJson(1.5, -2.0), with alt
     * skipped; {"lat": 1.5} alone fails because longitude is never set.
     */
    override fun fromJson(reader: JsonReader): LatLngJson {
        reader.beginObject()

        var latitude: Double? = null
        var longitude: Double? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    latitude = doubleAdapter.fromJson(reader)
                    // A JSON null for lat fails immediately and reports the Kotlin name latitude
                    // alongside the key lat.
                    latitude ?: throw Util.unexpectedNull("latitude", "lat", reader)
                }
                1 -> {
                    longitude = doubleAdapter.fromJson(reader)
                    longitude ?: throw Util.unexpectedNull("longitude", "lng", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        return LatLngJson(
            latitude ?: throw Util.missingProperty("latitude", "lat", reader),
            longitude ?: throw Util.missingProperty("longitude", "lng", reader)
        )
    }

    override fun toJson(writer: JsonWriter, json: LatLngJson?) {
        // A null top-level value is refused; callers wrap this adapter with nullSafe to write
        // nullable values.
        if (json == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("lat")
        doubleAdapter.toJson(writer, json.latitude)
        writer.name("lng")
        doubleAdapter.toJson(writer, json.longitude)
        writer.endObject()
    }
}
