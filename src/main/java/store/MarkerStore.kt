/*
 * Holds the map objects drawn for the current map config, one holder per kind, keyed by location
 * id or, for notes, by note id. Region markers are only listed. Each put tags the object through
 * the setter extensions before storing it, so one location can have a marker, circle, polygon and
 * polyline at once. clear takes every object off the map and empties all six holders. removeNote
 * only forgets the marker.
 */
package store

import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.Polyline
import io.zaltalia.rdr2map.model.Location
import io.zaltalia.rdr2map.model.Note
import io.zaltalia.rdr2map.model.Region
import io.zaltalia.rdr2map.utils.setCircleLocationId
import io.zaltalia.rdr2map.utils.setMarkerLocationId
import io.zaltalia.rdr2map.utils.setNote
import io.zaltalia.rdr2map.utils.setPolygonLocationId
import io.zaltalia.rdr2map.utils.setPolylineLocationId
import io.zaltalia.rdr2map.utils.setRegion

/**
 * The map objects drawn for the current map config, found by location id or note id. Putting one
 * also tags it, so a click on it leads back to its location, note or region.
 */
class MarkerStore {
    /**
     * A second put for the same location id replaces the entry without removing the old object
     * from the map; this holds for all four location maps.
     */
    private val locationMarkers = HashMap<Int, Marker>()
    private val locationCircles = HashMap<Int, Circle>()
    private val locationPolygons = HashMap<Int, Polygon>()
    private val locationPolylines = HashMap<Int, Polyline>()
    /**
     * A list, not a map, because regions are never looked up here, only removed in clear.
     */
    private val regionMarkers = ArrayList<Marker>()
    /**
     * Keyed by the note's string id, so an edited note with the same id still finds its marker.
     */
    private val noteMarkers = HashMap<String, Marker>()

    /** Removes everything stored from the map and forgets it. */
    fun clear() {
        // Objects come off the map first, while they are still held; emptying the holders first
        // would leave them drawn with no reference.
        locationMarkers.values.forEach { it.remove() }
        locationCircles.values.forEach { it.remove() }
        locationPolygons.values.forEach { it.remove() }
        locationPolylines.values.forEach { it.remove() }
        regionMarkers.forEach { it.remove() }
        noteMarkers.values.forEach { it.remove() }

        locationMarkers.clear()
        locationCircles.clear()
        locationPolygons.clear()
        locationPolylines.clear()
        regionMarkers.clear()
        noteMarkers.clear()
    }

    fun putLocationMarker(marker: Marker, location: Location) {
        marker.setMarkerLocationId(location.id)
        locationMarkers[location.id] = marker
    }

    fun putLocationCircle(circle: Circle, location: Location) {
        circle.setCircleLocationId(location.id)
        locationCircles[location.id] = circle
    }

    fun putLocationPolygon(polygon: Polygon, location: Location) {
        polygon.setPolygonLocationId(location.id)
        locationPolygons[location.id] = polygon
    }

    fun putLocationPolyline(polyline: Polyline, location: Location) {
        polyline.setPolylineLocationId(location.id)
        locationPolylines[location.id] = polyline
    }

    fun putRegionMarker(marker: Marker, region: Region) {
        marker.setRegion(region)
        regionMarkers.add(marker)
    }

    fun putNoteMarker(marker: Marker, note: Note) {
        marker.setNote(note)
        noteMarkers[note.id] = marker
    }

    fun getMarker(locationId: Int): Marker? = locationMarkers[locationId]

    fun getCircle(locationId: Int): Circle? = locationCircles[locationId]

    fun getPolygon(locationId: Int): Polygon? = locationPolygons[locationId]

    fun getPolyline(locationId: Int): Polyline? = locationPolylines[locationId]

    /**
     * Null when this note has no marker here, for instance after removeNote.
     */
    fun getNoteMarker(note: Note): Marker? = noteMarkers[note.id]

    fun removeNote(note: Note) {
        // Only the entry is forgotten; the marker stays drawn, so fetch it with getNoteMarker
        // first if it must also leave the map.
        noteMarkers.remove(note.id)
    }

    /** All note markers; the notes toggle shows or hides them together. */
    fun allMarkers(): Collection<Marker> = noteMarkers.values
}
