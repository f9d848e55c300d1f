package io.zaltalia.rdr2map.utils

import config.MapConfig
import io.zaltalia.rdr2map.model.Category
import io.zaltalia.rdr2map.model.Location
import io.zaltalia.rdr2map.model.Note
import io.zaltalia.rdr2map.model.Region
import io.zaltalia.rdr2map.ui.MapActivity

/**
 * What the screens and the store do on the map; GoogleMapManager draws it on a Google map.
 */
interface MapManager {

    fun attachActivity(activity: MapActivity)

    fun detachActivity(activity: MapActivity)

    fun applyConfig(config: MapConfig)

    fun refreshCollectedVisibility()

    fun setRegionsVisible(visible: Boolean)

    fun nextTileUrl(): String

    fun focusLocation(locationId: Int): Boolean

    fun setLocationIdsVisible(locationIds: Collection<Int>, visible: Boolean)

    fun clearDraggableMarker()

    fun addNotes(notes: List<Note>)

    fun showNote(note: Note)

    fun updateNote(note: Note)

    fun removeNote(note: Note)

    fun dimLocation(locationId: Int, dim: Boolean)

    fun setAllCategoriesVisible(visible: Boolean)

    fun setCategoriesVisible(categoryIdSet: Set<Int>, visible: Boolean)

    /** Sets only these categories' visibility; the others stay as they are. */
    fun setCategoriesVisibility(categoryIdSet: Set<Int>, visible: Boolean)

    fun setCategoryVisible(category: Category, visible: Boolean)

    fun isReady(): Boolean

    fun focusRegion(region: Region)

    fun focusLocations(locations: List<Location>)

    fun setLocationListVisible(locations: List<Location>, visible: Boolean)

    fun startDraggableMarker()

    fun resetLocationAlpha(locationIds: List<Int>)

    fun setShowCollected(show: Boolean)

    fun setNotesVisible(visible: Boolean)

    companion object {
        // Set only by select, and never cleared back to null.
        private var manager: MapManager? = null

        /** True once a map was selected and its Google map is ready. */
        fun isReady(): Boolean = manager?.isReady() == true

        // Guards getInstance, which throws before the first select.
        fun hasInstance(): Boolean = manager != null

        /** Throws when no map was selected yet; check hasInstance first. */
        @JvmStatic
        fun getInstance(): MapManager = manager!!

        /**
         * The splash selects the map of a newly loaded store: a new manager draws it, starting from
         * the store's settings, and the map screen hands it the map.
         */
        fun select(map: MapConfig) {
            // Each call builds a new manager; anyone holding the previous instance keeps the old
            // one.
            manager = GoogleMapManager(map)
        }
    }
}
