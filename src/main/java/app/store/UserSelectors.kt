/*
 * Read-only queries over the user data in AppState, mostly scoped to the map selected in mapState;
 * getNotesForMap alone reads the selected map from the global AppStore instead of its argument.
 */
package app.store

import io.zaltalia.rdr2map.model.Note

object UserSelectors {
    fun getFoundLocationsByCategory(state: AppState, categoryId: Int): List<Int> {
        val foundLocations = mutableListOf<Int>()
        state.userState.foundLocations.forEach { map ->
            map.value.filter { state.mapState.locationEntities[it]!!.categoryId == categoryId }.let {
                foundLocations.addAll(it)
            }
        }
        return foundLocations
    }

    fun getFoundLocations(state: AppState): Set<Int> {
        return state.userState.foundLocations.getValue(state.mapState.selectedMap)
    }

    fun findNoteById(state: AppState, noteId: String): Note {
        // Throws NoSuchElementException when no note has that id.
        return state.userState.notes.first { it.id == noteId }
    }

    fun getNotesForMap(state: AppState): List<Note> {
        val mapId = AppStore.store.state.mapState.selectedMap
        return state.userState.notes.filter { it.mapId == mapId }
    }

    fun countFoundLocations(state: AppState): Int {
        val foundLocations = state.userState.foundLocations
        // Counts across all maps; for example, sets {3, 5} and {7} give 3.
        return foundLocations.entries.sumBy { set -> set.value.count() }
    }

    fun isLocationFound(state: AppState, locationId: Int): Boolean {
        val mapId = state.mapState.selectedMap
        val foundLocations = state.userState.foundLocations.getValue(mapId)

        return foundLocations.contains(locationId)
    }
}
