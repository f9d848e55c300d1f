// Stand-in for the GeoJSON library com.aungkyawpaing.geoshi (not served by Maven Central), written from the app's callers.
package com.aungkyawpaing.geoshi.model

data class LineString(val coordinates: List<Position>) : Geometry() {
    override val type: GeometryType get() = GeometryType.LINESTRING
}
