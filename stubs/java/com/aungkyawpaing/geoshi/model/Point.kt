// Stand-in for the GeoJSON library com.aungkyawpaing.geoshi (not served by Maven Central), written from the app's callers.
package com.aungkyawpaing.geoshi.model

data class Point(val coordinates: Position) : Geometry() {
    override val type: GeometryType get() = GeometryType.POINT
}
