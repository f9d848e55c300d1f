package app.store

import io.zaltalia.rdr2map.utils.MapManager
import io.zaltalia.rdr2map.utils.Preferences
import redux.Dispatcher
import redux.Middleware
import redux.Store

class MapMiddleware : Middleware<AppState> {

    override fun dispatch(store: Store<AppState>, next: Dispatcher, action: Any): Any {
        // Reducers run before these side effects, so store.state below already reflects the
        // action.
        val result = next.dispatch(action)

        when (action) {
            is UserAction.SetLocationFound -> {
                MapManager.getInstance().setLocationFound(action.locationId, action.found)
            }
            is UserAction.RemoveFoundLocations -> {
                MapManager.getInstance().removeFoundLocations(action.locations)
            }
            is FilterAction.ShowNotesAction -> {
                MapManager.getInstance().setShowNotes(action.enabled)
            }
            is FilterAction.ShowFoundLocationsAction -> {
                MapManager.getInstance().setShowFoundLocations(action.enabled)
            }
            is UserAction.AddNote -> {
                MapManager.getInstance().addNote(action.note)
            }
            is UserAction.InsertNote -> {
                MapManager.getInstance().insertNote(action.note)
            }
            is UserAction.RemoveNote -> {
                MapManager.getInstance().removeNote(action.note)
            }
            is FilterAction.SelectMapAction -> {
                MapManager.getInstance().selectMap(action.mapConfig)
                // The chosen map id is saved so it can be restored later.
                Preferences.getInstance().lastUsedMap = action.mapConfig.id
            }
            is FilterAction.ApplyTagFilters -> {
                // Excluded locations are hidden first, so they stay hidden unless the tag filter
                // below shows them again.
                MapManager.getInstance().updateLocationVisibility(store.state.mapState.excludedLocations, false)
                val modifiedCategories = action.modifiedCategoryIds.toSet()
                val filters = action.tagFilters
                // Show the locations of modified categories that carry the category's selected tag
                val locationsToDisplay = store.state.mapState.currentMapLocations
                    .filter {
                        // A category with no entry in tagFilters gets none of its locations shown.
                        val requiredTagId = filters[it.categoryId]
                        modifiedCategories.contains(it.categoryId)
                                && requiredTagId != null && it.tags.contains(requiredTagId)
                    }
                    .map { it.id }
                // Only locations in modified categories are shown; others keep their current
                // visibility.
                MapManager.getInstance().updateLocationVisibility(locationsToDisplay, true)
            }
        }

        // Throws if the next link returned null.
        return result!!
    }
}
