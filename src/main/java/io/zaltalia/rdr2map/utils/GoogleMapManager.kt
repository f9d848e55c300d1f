/*
 * Draws the game map on a Google Map and keeps its markers, shapes, tile layers and region
 * outlines in step with the AppStore state. onMapReady sets up the map once: it builds hidden tile
 * overlays for every configured map, wires the click and drag listeners, then calls applyConfig.
 * applyConfig switches to a map config and rebuilds all location, region and note objects,
 * registering each one in markerStore. The visibility methods use markerStore to find those
 * objects by location id, then combine category visibility, the excluded-location set, found
 * locations and the dimCollected flag. Most methods dereference map with !!, so they throw if
 * called before onMapReady.
 */
package io.zaltalia.rdr2map.utils

import android.graphics.Color
import com.aungkyawpaing.geoshi.model.Geometry
import com.aungkyawpaing.geoshi.model.GeometryType
import com.aungkyawpaing.geoshi.model.LineString as LineStringGeometry
import com.aungkyawpaing.geoshi.model.Point as PointGeometry
import com.aungkyawpaing.geoshi.model.Polygon as PolygonGeometry
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.PolygonOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.gms.maps.model.TileOverlay
import com.google.android.gms.maps.model.TileOverlayOptions
import app.store.AppStore
import app.store.ConfigSelectors
import app.store.MapSelectors
import app.store.UserSelectors
import io.zaltalia.rdr2map.App
import io.zaltalia.rdr2map.R
import io.zaltalia.rdr2map.model.Category
import io.zaltalia.rdr2map.model.Location
import config.MapConfig
import mapdata.FeatureStyle
import io.zaltalia.rdr2map.model.Note
import io.zaltalia.rdr2map.model.Region
import io.zaltalia.rdr2map.model.TileSet
import config.FeatureFlags
import store.MarkerStore
import io.zaltalia.rdr2map.ui.MapActivity
import io.zaltalia.rdr2map.ui.fragment.AddNoteFragment
import timber.log.Timber

/**
 * The config held here is replaced on each applyConfig call, and it selects which overlays and
 * region polygons are active.
 */
class GoogleMapManager(private var config: MapConfig) : OnMapReadyCallback, MapManager {

    /**
     * Null while no activity is attached; callbacks use safe calls, so they do nothing then,
     * except the draggable-marker click in onMarkerClick.
     */
    private var activity: MapActivity? = null
    /**
     * Set only in onMapReady; isReady reports whether it is non-null.
     */
    private var map: GoogleMap? = null

    /**
     * One index shared by all maps and applied modulo each map's overlay count: with tileIndex 3
     * and a map that has 2 overlays, overlay 1 is used.
     */
    private var tileIndex: Int = 0
    private val markerStore = MarkerStore()
    /**
     * Keyed by config id and kept across config switches, so applyConfig can hide the previous
     * map's region outlines before showing the new ones.
     */
    private val regionPolygons = LinkedHashMap<Int, MutableList<Polygon>>()
    /**
     * Keyed by config id, with one overlay per tile set in the same order as
     * remoteConfig.tileSets; filled once in onMapReady and empty for map variant 5.
     */
    private val tileOverlays = LinkedHashMap<Int, Array<TileOverlay>>()

    private val infoWindowAdapter = CustomInfoWindowAdapter()

    /**
     * True shows collected location markers at 0.3 alpha, false hides them; changed through
     * setShowCollected.
     */
    private var dimCollected = true
    /**
     * Remembered so that region polygons created later in applyConfig start with the current
     * setting.
     */
    private var regionsVisible = true

    /**
     * The single marker the user drags to pick a position for a new note; null when none is
     * active.
     */
    private var draggableMarker: Marker? = null
    /**
     * Updated only when a drag of draggableMarker ends, and read as the position for the add-note
     * dialog.
     */
    var draggedPosition: LatLng? = null
        private set


    override fun attachActivity(activity: MapActivity) {
        this.activity = activity
    }

    /**
     * Only clears the reference if it is the attached activity, so a late detach from an older
     * activity does not drop a newer one; the info window adapter is reset either way.
     */
    override fun detachActivity(activity: MapActivity) {
        if (this.activity == activity) {
            this.activity = null
        }
        infoWindowAdapter.reset()
    }

    /**
     * Order matters: camera and zoom limits first, then the marker store is cleared, layers are
     * toggled using the old and new config ids, and finally locations, collected state, regions
     * and notes are rebuilt from one store snapshot.
     */
    override fun applyConfig(config: MapConfig) {
        val oldConfig = this.config
        this.config = config

        // The note-placement marker belongs to the previous map, so it is discarded with its
        // position.
        draggableMarker?.remove()
        draggableMarker = null
        draggedPosition = null

        // update camera center
        map!!.apply {
            // update min and max allowed zooms
            val tileSet = config.remoteConfig.tileSets.first()
            // first() throws if the map has no tile sets.
            setMinZoomPreference(tileSet.minZoom.toFloat())
            // Keeps the max zoom just below the tile set limit, e.g. maxZoom 7 gives 6.9.
            setMaxZoomPreference(tileSet.maxZoom - 0.1f)

            // Config id 1 uses a fixed center at zoom 2; every other map uses its remote start
            // position and zoom.
            if (config.id == 1) {
                val latLng = LatLng(61.0, 22.0)
                moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 2f))
            } else {
                val latLng = LatLng(config.remoteConfig.startLat, config.remoteConfig.startLng)
                moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, config.remoteConfig.startZoom.toFloat()))
            }
        }

        markerStore.clear()

        // update visible tile layer
        if (FeatureFlags.instance.mapVariant() == 5) {
            map!!.mapType = GoogleMap.MAP_TYPE_NORMAL
            map!!.isIndoorEnabled = true
            map!!.isBuildingsEnabled = true
            map!!.setMapStyle(MapStyleOptions.loadRawResourceStyle(App.instance, R.raw.google_maps_style))

            regionPolygons[oldConfig.id]?.let { regionPolygons ->
                regionPolygons.forEach { it.isVisible = false }
            }

            regionPolygons[config.id]?.let { regionPolygons ->
                regionPolygons.forEach { it.isVisible = regionsVisible }
            }
        } else {
            // Hides the old map's overlay at the shared index and shows the new map's one; with
            // tileIndex 2, an old map with 3 overlays hides index 2 and a new map with 2 shows
            // index 0. A config id without overlays throws here.
            tileOverlays[oldConfig.id]!!.let { overlays ->
                overlays[tileIndex % overlays.size].isVisible = false
            }

            tileOverlays[config.id]!!.let { overlays ->
                overlays[tileIndex % overlays.size].isVisible = true
            }

            if (FeatureFlags.instance.mapVariant() == 80) {
                regionPolygons[oldConfig.id]?.let { regionPolygons ->
                    regionPolygons.forEach { it.isVisible = false }
                }

                regionPolygons[config.id]?.let { regionPolygons ->
                    regionPolygons.forEach { it.isVisible = regionsVisible }
                }
            }
        }

        // Read once so that every object built below sees the same state.
        val state = AppStore.store.state
        val categories = MapSelectors.getCategories(state)
        val hiddenLocationIds = state.mapState.excludedLocations

        // update new categories and locations
        categories.forEach { category ->
            val locations = category.locations
            val categoryVisible = category.visible

            locations.forEach { location ->
                if (location.features == null) {
                    if (location.highlighted) {
                        // Only the first tag is looked up; if it has no style, the category style
                        // is used and then the default style.
                        val style = location.tags
                            .takeIf { tags -> tags.isNotEmpty() }
                            ?.let { tags -> FeatureStyle.byTag()[tags.first()] }
                            ?: FeatureStyle.byCategory()[location.categoryId]
                            ?: FeatureStyle.defaultStyle()

                        // Throws if a location without features has no markerOptions.
                        val markerOptions = location.markerOptions!!
                        val circleOptions = CircleOptions()
                            .center(markerOptions.position)
                            .fillColor(Color.parseColor(style.fillColor))
                            .strokeColor(Color.parseColor(style.strokeColor))
                            .strokeWidth(2f)
                            .zIndex(999f)
                            .radius(if (state.mapState.selectedMap == 139) 1800.0 else 750.0)
                            .clickable(false)

                        val circle = map!!.addCircle(circleOptions)
                        markerStore.putLocationCircle(circle, location)

                        // Every object created in this loop gets the same rule: shown only when
                        // its category is visible and the location is not excluded. Collected
                        // state is applied afterwards by refreshCollectedVisibility.
                        circle.isVisible = categoryVisible && !hiddenLocationIds.contains(location.id)
                    } else {
                        val markerOptions = location.markerOptions!!
                        val marker = map!!.addMarker(markerOptions)!!
                        markerStore.putLocationMarker(marker, location)

                        marker.isVisible = categoryVisible && !hiddenLocationIds.contains(location.id)
                    }
                } else {
                    val style = location.tags
                        .takeIf { tags -> tags.isNotEmpty() }
                        ?.let { tags -> FeatureStyle.byTag()[tags.first()] }
                        ?: FeatureStyle.byCategory()[location.categoryId]
                        ?: FeatureStyle.defaultStyle()

                    location.features!!.forEach { feature ->
                        when (feature.geometry) {
                            is PolygonGeometry -> {
                                val polygonGeometry = (feature.geometry!! as PolygonGeometry)

                                // Only the outer ring, coordinates[0], is drawn; any inner rings
                                // are ignored.
                                val polygonOptions = PolygonOptions()
                                    .addAll(polygonGeometry.coordinates[0].toLatLngs())
                                    .fillColor(Color.parseColor(style.fillColor))
                                    .strokeColor(Color.parseColor(style.strokeColor))
                                    .strokeWidth(2f)
                                    .clickable(true)
                                    .zIndex(999f)

                                val polygon = map!!.addPolygon(polygonOptions)
                                markerStore.putLocationPolygon(polygon, location)

                                polygon.isVisible = categoryVisible && !hiddenLocationIds.contains(location.id)
                            }

                            is LineStringGeometry -> {
                                val lineStringGeometry = (feature.geometry!! as LineStringGeometry)

                                val polylineOptions = PolylineOptions()
                                    .addAll(lineStringGeometry.coordinates.toLatLngs())
                                    .color(Color.parseColor(style.strokeColor))
                                    .width(2.dpToPx().toFloat())
                                    .clickable(false)
                                    .zIndex(999F)

                                val polyline = map!!.addPolyline(polylineOptions)
                                markerStore.putLocationPolyline(polyline, location)

                                polyline.isVisible = categoryVisible && !hiddenLocationIds.contains(location.id)
                            }

                            is PointGeometry -> {
                                // Point features are drawn from location.markerOptions, not from
                                // the feature's own coordinates.
                                val markerOptions = location.markerOptions!!
                                val marker = map!!.addMarker(markerOptions)!!
                                markerStore.putLocationMarker(marker, location)

                                marker.isVisible = categoryVisible && !hiddenLocationIds.contains(location.id)
                            }

                            else -> Timber.i("No support for location feature type: ${feature.geometry?.type}")
                        }
                    }
                }
            }
        }
        // Runs after every location marker exists, since it looks markers up by location id.
        refreshCollectedVisibility()

        // update region markers and polygons
        App.instance.let { context ->
            val resources = context.resources

            // A fresh list replaces any earlier polygons stored for this config id.
            if (FeatureFlags.instance.hasRegions()) {
                val regions = MapSelectors.getRegions(state)
                regionPolygons[config.id] = ArrayList(regions.size)

                regions.forEach { region ->
                    val regionCenter = region.computeCenter()
                    regionCenter?.let {
                        val markerOptions = MarkerOptions()
                            .title(region.title)
                            .position(it)

                        val builder = TextBitmapBuilder(context)
                        builder.setTextStyle(R.style.HomeRegionLabel)
                        builder.setFont(context)

                        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(builder.build(markerOptions.title)))
                        markerOptions.zIndex(-1f)

                        val marker = map!!.addMarker(markerOptions)!!
                        markerStore.putRegionMarker(marker, region)
                    }

                    // Region outlines are drawn only for variants 80 and 5, and only from the
                    // first feature when it is a polygon.
                    val featureVariant = FeatureFlags.instance.mapVariant()
                    if (featureVariant == 80 || featureVariant == 5) {
                        val strokeColor = resources.getColor(R.color.primary)
                        val fillColor = resources.getColor(R.color.primary_transparent)

                        region.features?.firstOrNull()?.geometry?.let { geometry ->
                            if (geometry.type == GeometryType.POLYGON) {
                                geometry as PolygonGeometry

                                val polygon = map!!.addPolygon(
                                    PolygonOptions()
                                        .addAll(geometry.coordinates[0].toLatLngs())
                                        .strokeColor(strokeColor)
                                        .strokeWidth(5f)
                                        .fillColor(fillColor)
                                        .clickable(false)
                                        .visible(regionsVisible)
                                )

                                regionPolygons[config.id]?.add(polygon)
                            }
                        }
                    }
                }
            }
        }

        // add notes
        addNotes(UserSelectors.getNotesForMap(state))
    }

    /**
     * Acts only on markers of found locations that exist in locationEntities; circles, polygons
     * and polylines are left unchanged.
     */
    override fun refreshCollectedVisibility() {
        val state = AppStore.store.state
        val foundLocationIds = UserSelectors.getFoundLocations(state)
        val locations = state.mapState.locationEntities

        // Each entry here is treated as a location id and checked against locationEntities.
        foundLocationIds.forEach { locationId ->
            if (locations[locationId] != null) {
                // When dimming, collected markers stay visible at 30% opacity where their category
                // is shown and they are not hidden. Otherwise they are hidden.
                if (dimCollected) {
                    markerStore.getMarker(locationId)?.apply {
                        isVisible = MapSelectors.findCategory(state, locations[locationId].categoryId)?.visible == true &&
                                !state.mapState.excludedLocations.contains(locationId)
                        alpha = 0.3f
                    }
                } else {
                    markerStore.getMarker(locationId)?.isVisible = false
                }
            }
        }
    }

    /**
     * Looks up polygons by the store's selected map, not config.id; the flag is kept for polygons
     * created later.
     */
    override fun setRegionsVisible(visible: Boolean) {
        regionsVisible = visible
        val currentMapId = AppStore.store.state.mapState.selectedMap
        regionPolygons[currentMapId]?.let { regionPolygons ->
            regionPolygons.forEach { it.isVisible = visible }
        }
    }

    /**
     * Cycles to the next tile set of the current map: hide the current overlay, advance with
     * wrap-around, show the new one. With 3 overlays and tileIndex 2, the next index is 0. The
     * returned name indexes the store's current map tile sets with the new tileIndex.
     */
    override fun nextTileUrl(): String {
        tileOverlays[config.id]!!.let { overlays ->
            overlays[tileIndex % overlays.size].isVisible = false
            tileIndex = (tileIndex + 1) % overlays.size
            overlays[tileIndex].isVisible = true
        }

        return ConfigSelectors.getCurrentMap(AppStore.store.state).remoteConfig.tileSets[tileIndex].name
    }

    /**
     * Works only for locations that have a marker, and forces it visible even if its category is
     * hidden; returns false for shape-only or unknown locations.
     */
    override fun focusLocation(locationId: Int): Boolean {
        val marker = markerStore.getMarker(locationId)
        if (marker != null) {
            marker.isVisible = true

            val update = CameraUpdateFactory.newLatLng(marker.position)
            map!!.animateCamera(update)

            activity?.showMarkerInfo(marker)
            onMarkerFocused(marker)

            return true
        }
        return false
    }

    /**
     * A marker is shown only if visible is true, it is not excluded, and it is either not found or
     * dimCollected is on; e.g. visible=true, dimCollected=false and a found location gives hidden.
     * Shapes take the flag as given.
     */
    override fun setLocationIdsVisible(locationIds: Collection<Int>, visible: Boolean) {
        val state = AppStore.store.state
        val foundLocationIds = UserSelectors.getFoundLocations(state)
        val hiddenLocationIds = state.mapState.excludedLocations

        locationIds.forEach { locationId ->
            markerStore.getMarker(locationId)?.apply {
                isVisible = visible &&
                        (dimCollected || !foundLocationIds.contains(locationId)) &&
                        !hiddenLocationIds.contains(locationId)
            } ?: run {
                markerStore.getPolygon(locationId)?.isVisible = visible
                markerStore.getCircle(locationId)?.isVisible = visible
                markerStore.getPolyline(locationId)?.isVisible = visible
            }
        }
    }

    /**
     * Removes the marker from the map and resets both drag fields, so startDraggableMarker and
     * showNote can call this safely when no marker exists.
     */
    override fun clearDraggableMarker() {
        draggableMarker?.remove()
        draggableMarker = null
        draggedPosition = null
    }

    /**
     * The tile URL pattern is tilesBaseUrl plus the tile set pattern; z-index equals the config
     * id, and overlays start hidden until applyConfig or nextTileUrl shows one.
     */
    private fun createTileOverlayOptions(config: MapConfig, tileSet: TileSet): TileOverlayOptions {
        val gameConfig = AppStore.store.state.configState.gameConfig
        val tileProvider = UrlTileProvider(gameConfig.tilesBaseUrl + tileSet.pattern, tileSet.bounds)
        return TileOverlayOptions()
            .tileProvider(tileProvider)
            .zIndex(config.id.toFloat())
            .visible(false)
    }

    fun onMarkerFocused(marker: Marker) {

    }

    /**
     * Visibility is applied after adding, so new note markers follow the store's isShowingNotes
     * flag.
     */
    override fun addNotes(notes: List<Note>) {
        notes.forEach {
            addNoteMarker(it)
        }

        val state = AppStore.store.state
        setNotesVisible(state.mapState.isShowingNotes)
    }

    /**
     * The icon comes from an asset path chosen by NoteIcons, and the marker is registered so it
     * can later be found by note.
     */
    private fun addNoteMarker(note: Note): Marker {
        val markerOptions = MarkerOptions()
            .title(note.title)
            .snippet(note.description)
            .position(LatLng(note.latitude, note.longitude))
            .icon(BitmapDescriptorFactory.fromAsset(NoteIcons.iconPathFor(note)))

        val marker = map!!.addMarker(markerOptions)!!
        markerStore.putNoteMarker(marker, note)

        return marker
    }

    /**
     * The new marker is forced visible even when notes are toggled off.
     */
    override fun showNote(note: Note) {
        clearDraggableMarker()
        addNoteMarker(note).apply { isVisible = true }
    }

    /**
     * The old marker is taken off the map before a new one is built from the updated note.
     */
    override fun updateNote(note: Note) {
        markerStore.getNoteMarker(note)?.remove()
        addNoteMarker(note)
    }

    /**
     * Removes the marker from the map, then drops the note from the store.
     */
    override fun removeNote(note: Note) {
        markerStore.getNoteMarker(note)?.remove()
        markerStore.removeNote(note)
    }

    /**
     * MAP_TYPE_NONE leaves only the tile overlays visible; applyConfig switches to the normal map
     * type for variant 5.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        Timber.d("onMapReady")
        map = googleMap

        map!!.mapType = GoogleMap.MAP_TYPE_NONE
        map!!.isIndoorEnabled = false
        map!!.isBuildingsEnabled = false

        if (FeatureFlags.instance.mapVariant() != 5) {
            // Overlays are built once for every configured map, so later config switches only
            // toggle visibility.
            AppStore.store.state.configState.maps.map { config ->
                val overlays =
                    Array(config.remoteConfig.tileSets.size) { map!!.addTileOverlay(createTileOverlayOptions(config, config.remoteConfig.tileSets[it]))!! }
                tileOverlays[config.id] = overlays
            }
        }

        map!!.uiSettings.apply {
            isIndoorLevelPickerEnabled = false
            isMyLocationButtonEnabled = false
            isCompassEnabled = false
            isMapToolbarEnabled = false
            // Rotation is enabled only for map variant 20.
            isRotateGesturesEnabled = FeatureFlags.instance.mapVariant() == 20
            isTiltGesturesEnabled = false
        }

        map!!.setInfoWindowAdapter(infoWindowAdapter)
        map!!.setOnMarkerClickListener(this::onMarkerClick)
        map!!.setOnPolygonClickListener(this::onPolygonClick)
        map!!.setOnMapClickListener(this::onMapClick)
        // Only the end of a drag matters, and only for draggableMarker.
        map!!.setOnMarkerDragListener(object : GoogleMap.OnMarkerDragListener {
            override fun onMarkerDrag(marker: Marker) {}

            override fun onMarkerDragEnd(marker: Marker) {
                if (marker == draggableMarker) {
                    draggedPosition = marker.position
                }
            }

            override fun onMarkerDragStart(marker: Marker) {}
        })

        // Called last so that overlays and listeners exist before markers are built.
        applyConfig(config)
    }

    /**
     * Returns false, so the map's default click handling (showing the info window and centering)
     * still runs after these handlers.
     */
    private fun onMarkerClick(marker: Marker): Boolean {
        when {
            marker == draggableMarker -> {
                // Throws if draggedPosition is null or no activity is attached.
                AddNoteFragment.newInstance(draggedPosition!!)
                    .show(activity!!.supportFragmentManager, "add_note_dialog")
            }

            // Region label markers are ignored; Int-tagged markers are locations and Note-tagged
            // markers are notes.
            marker.tag !is Region -> {
                when (val tag = marker.tag) {
                    is Int -> {
                        val location = marker.getMarkerLocation()
                        val categoryId = location.categoryId
                        // Locations in category 3584 open no info panel.
                        if (categoryId != 3584) {
                            activity?.showLocationInfo(location)
                        }
                    }

                    is Note -> {
                        activity?.showNoteInfo(marker.getNote())
                    }
                }
            }
        }

        return false
    }

    private fun onPolygonClick(polygon: Polygon) {
        activity?.showPolygonInfo(polygon)
    }

    private fun onMapClick(latLng: LatLng) {
        activity?.collapseSlidingPanel()
    }

    /**
     * Dimming sets alpha 0.3 and keeps the marker visible only while dimCollected is on; undimming
     * sets alpha 1 and always shows it, whatever its category or excluded state.
     */
    override fun dimLocation(locationId: Int, dim: Boolean) {
        markerStore.getMarker(locationId)?.apply {
            alpha = if (dim) 0.3f else 1.0f
        }

        markerStore.getMarker(locationId)?.apply {
            isVisible = !dim || dimCollected
        }
    }

    override fun setAllCategoriesVisible(visible: Boolean) {
        val state = AppStore.store.state
        MapSelectors.getCategories(state).forEach { category ->
            setCategoryVisible(category, visible)
        }
    }

    /**
     * Categories in the set get visible and all others get the opposite: ({1}, true) shows
     * category 1 and hides the rest.
     */
    override fun setCategoriesVisible(categoryIdSet: Set<Int>, visible: Boolean) {
        val state = AppStore.store.state
        MapSelectors.getCategories(state).forEach { category ->
            if (categoryIdSet.contains(category.id)) {
                setCategoryVisible(category, visible)
            } else {
                setCategoryVisible(category, !visible)
            }
        }
    }

    /**
     * Unlike setCategoriesVisible, categories outside the set are left unchanged.
     */
    override fun setCategoriesVisibility(categoryIdSet: Set<Int>, visible: Boolean) {
        MapSelectors.getCategories(AppStore.store.state)
            .filter { categoryIdSet.contains(it.id) }
            .forEach { setCategoryVisible(it, visible) }
    }

    override fun setCategoryVisible(category: Category, visible: Boolean) {
        // Changes the category object held in the store state directly, which applyConfig reads
        // when it rebuilds.
        category.visible = visible
        setLocationListVisible(category.locations, visible)
    }

    override fun isReady(): Boolean {
        return map != null
    }

    /**
     * Only polygon outer rings add points to the bounds; other types are logged. Padding is 50 px.
     */
    fun focusOnGeometry(geometry: Geometry) {
        val bounds = LatLngBounds.builder()

        when (geometry.type) {
            GeometryType.POLYGON -> {
                geometry as PolygonGeometry
                geometry.coordinates[0].forEach { point ->
                    bounds.include(LatLng(point.latitude, point.longitude))
                }
            }
            else -> Timber.w("focusOnGeometry called with unhandled Geometry Type: $geometry")
        }

        val update = CameraUpdateFactory.newLatLngBounds(bounds.build(), 50)
        map!!.animateCamera(update)
    }

    /**
     * Does nothing when the region has no computable bounds.
     */
    override fun focusRegion(region: Region) {
        region.computeBounds()?.let { bounds ->
            val update = CameraUpdateFactory.newLatLngBounds(bounds, 50)
            map!!.animateCamera(update)
        }
    }

    override fun focusLocations(locations: List<Location>) {
        // One location or none leaves the camera unchanged.
        if (locations.size > 1) {
            val bounds = LatLngBounds.builder()
            var included = false
            for (index in locations.indices) {
                val location = locations[index]
                val locationMarker = markerStore.getMarker(location.id)
                if (locationMarker != null) {
                    bounds.include(locationMarker.position)
                    included = true
                }
            }

            // 200 px of padding keeps the outer markers away from the edges. Locations without a
            // marker are left out of the bounds, and with no marker at all the camera stays.
            if (included) {
                val update = CameraUpdateFactory.newLatLngBounds(bounds.build(), 200)
                map!!.animateCamera(update)
            }
        }
    }

    /**
     * Markers follow the same rule as setLocationIdsVisible; shapes also respect the excluded set
     * but ignore found state.
     */
    override fun setLocationListVisible(locations: List<Location>, visible: Boolean) {
        for (index in locations.indices) {
            val location = locations[index]
            val state = AppStore.store.state
            val foundLocationIds = UserSelectors.getFoundLocations(state)
            val hiddenLocationIds = state.mapState.excludedLocations

            markerStore.getMarker(location.id)?.apply {
                isVisible = visible &&
                        (dimCollected || !foundLocationIds.contains(location.id)) &&
                        !hiddenLocationIds.contains(location.id)
            } ?: run {
                markerStore.getPolygon(location.id)?.isVisible = visible && !hiddenLocationIds.contains(location.id)
                markerStore.getCircle(location.id)?.isVisible = visible && !hiddenLocationIds.contains(location.id)
                markerStore.getPolyline(location.id)?.isVisible = visible && !hiddenLocationIds.contains(location.id)
            }
        }
    }

    /**
     * The marker starts at the camera target, and draggedPosition is set right away so the
     * add-note dialog works even without a drag.
     */
    override fun startDraggableMarker() {
        clearDraggableMarker()

        val markerOptions = MarkerOptions().draggable(true)
        draggableMarker = map!!.addMarker(markerOptions.position(map!!.cameraPosition.target))
        draggedPosition = draggableMarker!!.position
    }

    /**
     * Resets only alpha; visibility is left unchanged.
     */
    override fun resetLocationAlpha(locationIds: List<Int>) {
        for (i in locationIds.indices) {
            val locationId = locationIds[i]
            markerStore.getMarker(locationId)?.apply {
                alpha = 1.0f
            }
        }
    }

    /**
     * Turning this on shows collected markers again at 0.3 alpha where their category allows;
     * turning it off hides them.
     */
    override fun setShowCollected(show: Boolean) {
        dimCollected = show

        refreshCollectedVisibility()
    }

    /**
     * Applies the flag to every marker returned by allMarkers().
     */
    override fun setNotesVisible(visible: Boolean) {
        markerStore.allMarkers().forEach {
            it.isVisible = visible
        }
    }

    /**
     * Gives callers outside this class access to the id-to-object lookups.
     */
    fun getMarkerStore(): MarkerStore {
        return markerStore
    }
}
