// Stand-in for the GeoJSON library com.aungkyawpaing.geoshi (not served by Maven Central), written from the app's callers.
package com.aungkyawpaing.geoshi.model

/** A GeoJSON geometry object; its "type" member says which subclass it is. */
abstract class Geometry {
    abstract val type: GeometryType
}
