// Stand-in for the GeoJSON library com.aungkyawpaing.geoshi (not served by Maven Central), written from the app's callers.
package com.aungkyawpaing.geoshi.model

/** A GeoJSON Feature: a geometry (GeoJSON allows null) and its free-form properties. */
data class Feature(
    val geometry: Geometry?,
    val properties: Map<String, Any?>? = null
)
