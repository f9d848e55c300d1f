// Stand-in for the GeoJSON library com.aungkyawpaing.geoshi (not served by Maven Central), written from the app's callers.
package com.aungkyawpaing.geoshi.model

/** The GeoJSON geometry types this stand-in reads and writes, with their case-sensitive names. */
enum class GeometryType {
    POINT,
    LINESTRING,
    POLYGON;

    fun convertToString(): String = when (this) {
        POINT -> "Point"
        LINESTRING -> "LineString"
        POLYGON -> "Polygon"
    }

    companion object {
        @JvmStatic
        fun convertFromString(stringValue: String): GeometryType =
            values().firstOrNull { it.convertToString() == stringValue }
                ?: throw IllegalArgumentException("$stringValue is not a geometry type supported here")
    }
}
