// Stand-in for the GeoJSON library com.aungkyawpaing.geoshi (not served by Maven Central), written from the app's callers.
package com.aungkyawpaing.geoshi.model

/** A GeoJSON position: the JSON array [longitude, latitude] or [longitude, latitude, altitude]. */
data class Position(
    val longitude: Double,
    val latitude: Double,
    val altitude: Double? = null
)
