/*
 * Stores identifying data in the tag of map shapes and markers and reads it back. Locations are
 * tagged by their id and looked up in the store's location entities, while notes and regions are
 * stored as the objects themselves. Each reader casts the tag, so it must pair with its matching
 * setter, and a tag of another type throws ClassCastException.
 */
package io.zaltalia.rdr2map.utils

import app.store.AppStore
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.Polyline
import io.zaltalia.rdr2map.model.Location
import io.zaltalia.rdr2map.model.Note
import io.zaltalia.rdr2map.model.Region
import com.aungkyawpaing.geoshi.model.Position

fun Circle.getCircleLocation(): Location {
  // The id is looked up at call time, so the result reflects the current store state.
  return AppStore.store.state.mapState.locationEntities[tag as Int]
}

fun Marker.getMarkerLocation(): Location {
  return AppStore.store.state.mapState.locationEntities[tag as Int]
}

fun Polygon.getPolygonLocation(): Location {
  return AppStore.store.state.mapState.locationEntities[tag as Int]
}

fun Polyline.getPolylineLocation(): Location {
  return AppStore.store.state.mapState.locationEntities[tag as Int]
}

fun Marker.getNote(): Note {
  return tag as Note
}

fun Marker.getRegion(): Region {
  return tag as Region
}

fun Circle.setCircleLocationId(locationId: Int) {
  tag = locationId
}

fun Marker.setMarkerLocationId(locationId: Int) {
  tag = locationId
}

fun Polygon.setPolygonLocationId(locationId: Int) {
  tag = locationId
}

fun Polyline.setPolylineLocationId(locationId: Int) {
  tag = locationId
}

fun Marker.setNote(note: Note) {
  tag = note
}

fun Marker.setRegion(region: Region) {
  tag = region
}

fun List<Position>.toLatLngs(): List<LatLng> {
  return map { LatLng(it.latitude, it.longitude) }
}
