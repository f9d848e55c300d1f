/*
 * User data that the reducer replaces wholesale; foundLocations maps each map id to its found
 * location ids.
 */
package app.store

import io.zaltalia.rdr2map.model.Note
import io.zaltalia.rdr2map.model.Preset
import io.zaltalia.rdr2map.model.User

data class UserState(
    val user: User?,
    val foundLocations: Map<Int, Set<Int>>,
    val trackedCategories: Set<Int>,
    val notes: List<Note>,
    val presets: List<Preset>
)
