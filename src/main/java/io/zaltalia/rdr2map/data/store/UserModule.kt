/*
 * Reduces user-related actions into a UserState made of snapshot collections: each branch copies
 * the collection it touches, edits the copy and returns state.copy, so earlier states stay
 * unchanged. The initial state and SetUser both build the per-map location sets from the user's
 * location ids through groupLocationsByMap, using the map list in gameData and the location lookup
 * in initialMapState. The per-map locations and checkedLocationIds are separate collections:
 * ToggleLocation and RemoveLocations edit the former, AddLocation and RemoveLocation only the
 * latter. ToggleLocation also reads the current map id from the global store, so that store must
 * already hold a map state.
 */
package io.zaltalia.rdr2map.data.store

import io.zaltalia.rdr2map.backend.UserManager
import io.zaltalia.rdr2map.model.GameData
import io.zaltalia.rdr2map.model.Note
import io.zaltalia.rdr2map.model.User
import io.zaltalia.rdr2map.utils.replaceOrAdd
import redux.Reducer

class UserModule(val gameData: GameData, private val initialMapState: MapState) : Reducer<UserState> {

    /**
     * The user is read from UserManager once; a null user yields an empty set or list for every
     * collection and an empty set for every map.
     */
    fun createInitialState(): UserState {
        val user = UserManager.instance.user

        return UserState(user, groupLocationsByMap(user), user?.checkedLocationIds ?: emptySet(), user?.notes
            ?: emptyList(), user?.presets ?: emptyList())
    }

    override fun reduce(state: UserState, action: Any): UserState {
        return when (action) {
            is UserAction.SetUser -> {
                // User, grouped locations, checked ids, notes and presets are all rebuilt from the
                // new user; a null user clears them to empty.
                state.copy(
                    user = action.user,
                    locations = groupLocationsByMap(action.user),
                    checkedLocationIds = action.user?.checkedLocationIds ?: emptySet(),
                    notes = action.user?.notes ?: emptyList(),
                    presets = action.user?.presets ?: emptyList()
                )
            }
            is UserAction.ToggleLocation -> {
                val currentMapId = store.state.mapState.currentMapId
                // getValue throws when currentMapId is not a key, and the only keys are the map
                // ids from gameData.maps.
                val checkedLocationsOnMap = state.locations.getValue(currentMapId).toMutableSet()
                // Adding an id already present or removing one that is absent leaves the set as it
                // was.
                if (action.added) {
                    checkedLocationsOnMap.add(action.locationId)
                } else {
                    checkedLocationsOnMap.remove(action.locationId)
                }

                val mutableLocations = state.locations.toMutableMap()
                mutableLocations[currentMapId] = checkedLocationsOnMap
                state.copy(locations = mutableLocations)
            }
            is UserAction.RemoveLocations -> {
                // Each map's set is copied before removeAll so the sets held by the previous state
                // are not modified; ids not present on a map are ignored.
                val mutableLocations = state.locations.mapValues { it.value.toMutableSet() }
                mutableLocations.forEach { (_, locationIds) -> locationIds.removeAll(action.locationIds) }

                state.copy(locations = mutableLocations)
            }
            is UserAction.AddLocation -> {
                val mutableLocations = state.checkedLocationIds.toMutableSet()
                mutableLocations.add(action.locationId)
                state.copy(checkedLocationIds = mutableLocations)
            }
            is UserAction.RemoveLocation -> {
                val mutableLocations = state.checkedLocationIds.toMutableSet()
                mutableLocations.remove(action.locationId)
                state.copy(checkedLocationIds = mutableLocations)
            }
            is UserAction.AddNote -> {
                val mutableNotes = state.notes.toMutableList()
                mutableNotes.add(action.note)
                state.copy(notes = mutableNotes)
            }
            is UserAction.UpdateNote -> {
                val mutableNotes = state.notes.toMutableList()
                // The lambda treats two notes as the same when their ids are equal, whatever their
                // other fields hold.
                mutableNotes.replaceOrAdd(action.note) { t1: Note, t2: Note -> t1.id == t2.id }
                state.copy(notes = mutableNotes)
            }
            is UserAction.DeleteNote -> {
                val mutableNotes = state.notes.toMutableList()
                // Every note with the given id is removed, duplicates included; the other fields
                // of action.note play no part.
                mutableNotes.removeAll { note -> note.id == action.note.id }
                state.copy(notes = mutableNotes)
            }
            is UserAction.AddPreset -> {
                val mutablePresets = state.presets.toMutableList()
                mutablePresets.add(action.preset)
                state.copy(presets = mutablePresets)
            }
            is UserAction.DeletePreset -> {
                val mutablePresets = state.presets.toMutableList()
                // Every preset whose id equals presetId is removed; an unknown id leaves the list
                // as it was.
                mutablePresets.removeAll { preset -> preset.id == action.presetId }
                state.copy(presets = mutablePresets)
            }
            else -> state
        }
    }

    /**
     * Every map in gameData gets a key, even with no locations, which ToggleLocation's getValue
     * depends on. For example, with maps 1 and 2 and user ids [5, 9, 40], where 5 and 9 lie on map
     * 1 and 40 is not in locationsById, the result is {1: {5, 9}, 2: {}}. Ids whose location is
     * unknown or whose mapId is not among the maps are dropped, and repeated ids collapse into
     * one.
     */
    private fun groupLocationsByMap(user: User?): Map<Int, Set<Int>> {
        return gameData.maps.associate { it.id to mutableSetOf<Int>() }.also { map ->
            user?.locationIds?.forEach { locationId ->
                initialMapState.locationsById[locationId]?.let { location ->
                    map[location.mapId]?.add(locationId)
                }
            }
        }
    }
}
