/*
 * Mirrors reduced state onto the map view. It dims found locations, shows or hides notes and found
 * locations, and applies a selected map, saving it as the last used. It also re-applies tag
 * filters. Every branch runs after next.dispatch, so reads of store.state see the state updated by
 * this action.
 */
package app.store

import io.zaltalia.rdr2map.utils.MapManager
import io.zaltalia.rdr2map.utils.Preferences
import redux.Dispatcher
import redux.Middleware
import redux.Store

class MapMiddleware : Middleware<AppState> {

    override fun dispatch(store: Store<AppState>, next: Dispatcher, action: Any): Any {
        val result = next.dispatch(action)

        when (action) {
            is UserAction.SetLocationFound -> {
                MapManager.getInstance().dimLocation(action.locationId, action.found)
            }
            is UserAction.RemoveFoundLocations -> {
                // The dimming is reset first. Then only locations whose category is visible are
                // shown again, so locations in hidden categories stay hidden.
                MapManager.getInstance().resetLocationAlpha(action.locations)
                // No longer found: shown again where their category is shown
                MapManager.getInstance().setLocationIdsVisible(action.locations.filter {
                    // If a location or its category is not found, the result is null, which is not
                    // equal to true, so that location is left out.
                    MapSelectors.getLocation(store.state, it)?.let { location -> MapSelectors.findCategory(store.state, location.categoryId)?.visible } == true
                }, true)
            }
            is FilterAction.ShowNotesAction -> {
                MapManager.getInstance().setNotesVisible(action.enabled)
            }
            is FilterAction.ShowFoundLocationsAction -> {
                MapManager.getInstance().setShowCollected(action.enabled)
            }
            is UserAction.AddNote -> {
                MapManager.getInstance().addNotes(listOf(action.note))
            }
            is UserAction.InsertNote -> {
                MapManager.getInstance().updateNote(action.note)
            }
            is UserAction.RemoveNote -> {
                MapManager.getInstance().removeNote(action.note)
            }
            is FilterAction.SelectMapAction -> {
                MapManager.getInstance().applyConfig(action.mapConfig)
                // Records the map id as the last used map in preferences.
                Preferences.instance.setLastUsedMap(action.mapConfig.id)
            }
            is FilterAction.ApplyTagFilters -> {
                // All excluded locations from state are hidden first. Below, only matching
                // locations of modified categories are shown again.
                MapManager.getInstance().setLocationIdsVisible(store.state.mapState.excludedLocations, false)
                val modifiedCategories = action.modifiedCategoryIds.toSet()
                val filters = action.tagFilters
                // Show the locations of modified categories that carry the category's selected tag
                val locationsToDisplay = store.state.mapState.currentMapLocations
                    .filter {
                        // A category with no entry in tagFilters is unfiltered: all of its locations
                        // are shown.
                        val requiredTagId = filters[it.categoryId]
                        // With filters {3 to 7} and modified {3}, a category-3 location tagged 7
                        // is shown and one without tag 7 is not. A category-5 location is left
                        // out.
                        modifiedCategories.contains(it.categoryId)
                                && (requiredTagId == null || it.tags.contains(requiredTagId))
                    }
                    .map { it.id }
                MapManager.getInstance().setLocationIdsVisible(locationsToDisplay, true)
            }
        }

        return result!!
    }
}
