/*
 * Applies user actions to UserState without changing the old value: each branch copies the
 * collection it touches, edits the copy and returns state.copy with it. Found locations are kept
 * as one set per map id, built by buildFoundLocations from gameData's maps and initialMapState's
 * location entities. createInitialState seeds the state from UserManager's current user, and
 * SetUser rebuilds the same fields from a new user. Actions of any other type return the state
 * unchanged.
 */
package app.store

import account.UserManager
import io.zaltalia.rdr2map.model.GameData
import io.zaltalia.rdr2map.model.User
import io.zaltalia.rdr2map.utils.addOrReplace
import redux.Reducer

class UserReducer(private val gameData: GameData, private val initialMapState: MapState) : Reducer<UserState> {

    override fun reduce(
        state: UserState,
        action: Any
    ): UserState {
        return when (action) {
            is UserAction.SetUser -> {
                // A null user clears everything, leaving one empty found set per map and empty
                // categories, notes and presets.
                val user = action.user
                val foundLocations = buildFoundLocations(action.user)
                val categories = action.user?.trackedCategoryIds ?: emptySet()
                val notes = action.user?.notes ?: emptyList()
                val presets = action.user?.presets ?: emptyList()

                // Presets are loaded from the new user, as createInitialState does.
                state.copy(user = user, foundLocations = foundLocations, trackedCategories = categories, notes = notes, presets = presets)
            }

            is UserAction.SetLocationFound -> {
                // The map id is read from the global AppStore state, not from the state argument;
                // getValue throws if that id has no entry.
                val selectedMapId = AppStore.store.state.mapState.selectedMap
                val foundLocations = state.foundLocations.getValue(selectedMapId).toMutableSet()
                if (action.found) {
                    foundLocations.add(action.locationId)
                } else {
                    foundLocations.remove(action.locationId)
                }
                val newFoundLocations = state.foundLocations.toMutableMap()
                newFoundLocations[selectedMapId] = foundLocations

                state.copy(foundLocations = newFoundLocations)
            }

            is UserAction.RemoveFoundLocations -> {
                // Strips the ids from every map's set, not only the selected map's; ids that are
                // absent are ignored.
                val foundLocations = state.foundLocations.mapValues {
                    it.value.toMutableSet().apply { removeAll(action.locations) }
                }

                state.copy(foundLocations = foundLocations)
            }

            is UserAction.TrackCategory -> {
                // Adding an already tracked id, or removing one that is not tracked, leaves the
                // set as it was.
                val trackedCategories = state.trackedCategories.toMutableSet()
                trackedCategories.add(action.categoryId)

                state.copy(trackedCategories = trackedCategories)
            }

            is UserAction.UntrackCategory -> {
                val trackedCategories = state.trackedCategories.toMutableSet()
                trackedCategories.remove(action.categoryId)

                state.copy(trackedCategories = trackedCategories)
            }

            is UserAction.AddNote -> {
                val notes = state.notes.toMutableList()
                // There is no id check here, so a duplicate id adds a second note; InsertNote
                // instead passes addOrReplace an id comparison.
                notes.add(action.note)

                state.copy(notes = notes)
            }

            is UserAction.InsertNote -> {
                val notes = state.notes.toMutableList()
                notes.addOrReplace(action.note) { first, second -> first.id == second.id }

                state.copy(notes = notes)
            }

            is UserAction.RemoveNote -> {
                val notes = state.notes.toMutableList()
                // Matches by id alone, so the other fields of the passed note don't matter.
                notes.removeAll { it.id == action.note.id }

                state.copy(notes = notes)
            }

            is UserAction.AddPreset -> {
                val presets = state.presets.toMutableList()
                presets.add(action.preset)

                state.copy(presets = presets)
            }

            is UserAction.RemovePreset -> {
                val presets = state.presets.toMutableList()
                presets.removeAll { it.id == action.presetId }

                state.copy(presets = presets)
            }

            else -> {
                state
            }
        }
    }

    fun createInitialState(): UserState {
        // A null current user yields the same empty state as SetUser(null).
        val user = UserManager.getInstance().currentUser
        val foundLocations = buildFoundLocations(user)
        val categories = user?.trackedCategoryIds ?: emptySet()
        val notes = user?.notes ?: emptyList()
        val presets = user?.presets ?: emptyList()

        val userState = UserState(
            user = user,
            foundLocations = foundLocations,
            trackedCategories = categories,
            notes = notes,
            presets = presets
        )

        return userState
    }

    // Groups the user's found location ids by the map each location belongs to.
    private fun buildFoundLocations(user: User?): Map<Int, Set<Int>> {
        // An empty set for each gameData map gives every map id an entry, so getValue on a map
        // with nothing found still succeeds.
        val foundLocations = mutableMapOf<Int, MutableSet<Int>>()
        gameData.maps.forEach {
            foundLocations[it.id] = mutableSetOf()
        }
        user?.locations?.forEach {
            val locationId = it.toInt()
            // Ids without an entity, or whose mapId is not among gameData's maps, are dropped.
            initialMapState.locationEntities[locationId]?.let { location ->
                foundLocations[location.mapId]?.add(locationId)
            }
        }

        return foundLocations
    }
}
