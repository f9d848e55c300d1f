// Stand-in for the GeoJSON library com.aungkyawpaing.geoshi (not served by Maven Central), written from the app's callers.
package com.aungkyawpaing.geoshi.model

/** coordinates holds the rings: the first is the outer boundary, any others are holes. */
data class Polygon(val coordinates: List<List<Position>>) : Geometry() {
    override val type: GeometryType get() = GeometryType.POLYGON
}
