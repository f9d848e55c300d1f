// Stand-in for the GeoJSON library com.aungkyawpaing.geoshi (not served by Maven Central), written from the app's callers.
package com.aungkyawpaing.geoshi.adapter

import com.aungkyawpaing.geoshi.model.Feature
import com.aungkyawpaing.geoshi.model.Geometry
import com.aungkyawpaing.geoshi.model.GeometryType
import com.aungkyawpaing.geoshi.model.LineString
import com.aungkyawpaing.geoshi.model.Point
import com.aungkyawpaing.geoshi.model.Polygon
import com.aungkyawpaing.geoshi.model.Position
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Type

/**
 * Add to a Moshi.Builder to read and write GeoJSON: Position, Point, LineString, Polygon, any
 * Geometry (chosen by its "type" member) and Feature.
 */
class GeoshiJsonAdapterFactory : JsonAdapter.Factory {
    override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? {
        if (annotations.isNotEmpty()) return null
        val adapter: JsonAdapter<*> = when (type) {
            Position::class.java -> PositionJsonAdapter()
            Point::class.java -> GeometryJsonAdapter(moshi, GeometryType.POINT)
            LineString::class.java -> GeometryJsonAdapter(moshi, GeometryType.LINESTRING)
            Polygon::class.java -> GeometryJsonAdapter(moshi, GeometryType.POLYGON)
            Geometry::class.java -> GeometryJsonAdapter(moshi, null)
            Feature::class.java -> FeatureJsonAdapter(moshi)
            else -> return null
        }
        return adapter.nullSafe()
    }
}

/** [longitude, latitude] or [longitude, latitude, altitude]; further numbers are skipped. */
class PositionJsonAdapter : JsonAdapter<Position>() {
    override fun fromJson(reader: JsonReader): Position {
        reader.beginArray()
        val longitude = reader.nextDouble()
        val latitude = reader.nextDouble()
        val altitude = if (reader.hasNext()) reader.nextDouble() else null
        while (reader.hasNext()) reader.skipValue()
        reader.endArray()
        return Position(longitude, latitude, altitude)
    }

    override fun toJson(writer: JsonWriter, value: Position?) {
        value ?: throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginArray()
        writer.value(value.longitude)
        writer.value(value.latitude)
        value.altitude?.let { writer.value(it) }
        writer.endArray()
    }
}

/**
 * A geometry object {"type": .., "coordinates": ..}. With [expected] null any supported type is
 * read; otherwise the object must be of that type.
 */
class GeometryJsonAdapter(moshi: Moshi, private val expected: GeometryType?) : JsonAdapter<Geometry>() {
    private val options = JsonReader.Options.of("coordinates")
    private val positionAdapter: JsonAdapter<Position> = moshi.adapter(Position::class.java)
    private val lineAdapter: JsonAdapter<List<Position>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Position::class.java))
    private val ringsAdapter: JsonAdapter<List<List<Position>>> = moshi.adapter(
        Types.newParameterizedType(List::class.java, Types.newParameterizedType(List::class.java, Position::class.java)))

    override fun fromJson(reader: JsonReader): Geometry {
        // "type" may come after "coordinates": read it first from a peeked copy of the object
        val typeName = reader.peekJson().use { peek ->
            var name: String? = null
            peek.beginObject()
            while (name == null && peek.hasNext()) {
                if (peek.nextName() == "type") name = peek.nextString() else peek.skipValue()
            }
            name
        } ?: throw JsonDataException("Geometry without \"type\" at ${reader.path}")
        val type = try {
            GeometryType.convertFromString(typeName)
        } catch (e: IllegalArgumentException) {
            throw JsonDataException("Unsupported geometry type $typeName at ${reader.path}", e)
        }
        if (expected != null && type != expected) {
            throw JsonDataException("Expected ${expected.convertToString()} but was $typeName at ${reader.path}")
        }
        var geometry: Geometry? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    val path = reader.path
                    geometry = when (type) {
                        GeometryType.POINT -> Point(positionAdapter.fromJson(reader) ?: throw nullCoordinates(path))
                        GeometryType.LINESTRING -> LineString(lineAdapter.fromJson(reader) ?: throw nullCoordinates(path))
                        GeometryType.POLYGON -> Polygon(ringsAdapter.fromJson(reader) ?: throw nullCoordinates(path))
                    }
                }
                else -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return geometry ?: throw JsonDataException("$typeName without \"coordinates\" at ${reader.path}")
    }

    private fun nullCoordinates(path: String) = JsonDataException("Null coordinates at $path")

    override fun toJson(writer: JsonWriter, value: Geometry?) {
        value ?: throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("type").value(value.type.convertToString())
        writer.name("coordinates")
        when (value) {
            is Point -> positionAdapter.toJson(writer, value.coordinates)
            is LineString -> lineAdapter.toJson(writer, value.coordinates)
            is Polygon -> ringsAdapter.toJson(writer, value.coordinates)
            else -> throw IllegalArgumentException("Unsupported geometry: $value")
        }
        writer.endObject()
    }
}

/** {"type": "Feature", "geometry": .., "properties": ..}; other members are skipped. */
class FeatureJsonAdapter(moshi: Moshi) : JsonAdapter<Feature>() {
    private val options = JsonReader.Options.of("type", "geometry", "properties")
    private val geometryAdapter: JsonAdapter<Geometry> = moshi.adapter(Geometry::class.java)
    private val propertiesAdapter: JsonAdapter<Map<String, Any?>> =
        moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java))

    override fun fromJson(reader: JsonReader): Feature {
        var geometry: Geometry? = null
        var properties: Map<String, Any?>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    val type = reader.nextString()
                    if (type != "Feature") throw JsonDataException("Expected Feature but was $type at ${reader.path}")
                }
                1 -> geometry = geometryAdapter.fromJson(reader)
                2 -> properties = propertiesAdapter.fromJson(reader)
                else -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return Feature(geometry, properties)
    }

    override fun toJson(writer: JsonWriter, value: Feature?) {
        value ?: throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("type").value("Feature")
        writer.name("geometry")
        geometryAdapter.toJson(writer, value.geometry)
        writer.name("properties")
        propertiesAdapter.toJson(writer, value.properties)
        writer.endObject()
    }
}
