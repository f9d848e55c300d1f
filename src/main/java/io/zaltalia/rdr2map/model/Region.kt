/*
 * Holds a map region read from JSON with GeoJSON features, and lazily works out its map bounds and
 * center, caching both in transient fields. computeCenter uses the explicit center_x/center_y when
 * both are present. Otherwise it falls back to the center of the bounds from computeBounds, which
 * uses only the outer ring of the first feature's polygon.
 */
package io.zaltalia.rdr2map.model

import com.aungkyawpaing.geoshi.model.GeometryType
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import timber.log.Timber
import com.aungkyawpaing.geoshi.model.Feature
import com.aungkyawpaing.geoshi.model.Polygon as PolygonGeometry

@JsonClass(generateAdapter = true)
data class Region(
    @Json(name = "id")
    val id: Int,
    @Json(name = "parent_region_id")
    val parentRegionId: Int?,
    @Json(name = "title")
    val title: String,
    @Json(name = "center_x")
    val centerX: Double?,
    @Json(name = "center_y")
    val centerY: Double?,
    @Json(name = "features")
    val features: List<Feature>?
) {

  /**
   * Marked transient so these cached values stay out of JSON.
   */
  @Transient
  var bounds: LatLngBounds? = null
  @Transient
  var center: LatLng? = null

  fun computeBounds(): LatLngBounds? {
    // Only a non-null result short-circuits, so a region without polygon bounds redoes this work
    // on every call.
    bounds?.let { return it }
    val boundsBuilder = LatLngBounds.Builder()
    if (features == null || features.isEmpty()) {
      Timber.w("Region: $title ($id) has no features")
    } else {
      val feature = features[0]
      feature.geometry?.let { geo ->
        when (geo.type) {
          GeometryType.POLYGON -> {
            // Only the first ring of the polygon is used for the bounds
            val rings = (geo as PolygonGeometry).coordinates
            val outerRing = rings[0]
            for (position in outerRing) {
              boundsBuilder.include(LatLng(position.latitude, position.longitude))
            }
          }
          else -> Timber.w("Region has unhandled Geometry Type: $geo")
        }
      }
    }
    // With no features, no geometry or a non-polygon shape, nothing was included: there are no
    // bounds (build() on an empty builder throws).
    bounds = if (features?.firstOrNull()?.geometry?.type == GeometryType.POLYGON) boundsBuilder.build() else null
    return bounds
  }

  fun computeCenter(): LatLng? {
    center?.let { return it }
    if (centerX == null || centerY == null) {
      // With missing coordinates and no features, center stays null.
      features?.let {
        val computedBounds = computeBounds()
        computedBounds?.let {
          center =it.center
        }
      }
    } else {
      // center_y is the latitude and center_x is the longitude: center_x 10, center_y 20 gives
      // LatLng(20.0, 10.0).
      center = LatLng(centerY, centerX)
    }
    return center
  }
}
