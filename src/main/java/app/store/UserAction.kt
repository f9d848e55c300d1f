/*
 * Actions that UserReducer turns into new UserState values; RemovePreset and the location and
 * category actions carry bare ids, while the note actions carry whole Note objects, of which
 * RemoveNote uses only the id.
 */
package app.store

import io.zaltalia.rdr2map.model.Note
import io.zaltalia.rdr2map.model.Preset
import io.zaltalia.rdr2map.model.User

sealed class UserAction {
    class SetUser(val user: User?) : UserAction()
    class AddNote(val note: Note) : UserAction()
    class AddPreset(val preset: Preset) : UserAction()
    class InsertNote(val note: Note) : UserAction()
    class RemoveNote(val note: Note) : UserAction()
    class RemovePreset(val presetId: Int) : UserAction()
    class RemoveFoundLocations(val locations: List<Int>) : UserAction()
    class SetLocationFound(val locationId: Int, val found: Boolean) : UserAction()
    class TrackCategory(val categoryId: Int) : UserAction()
    class UntrackCategory(val categoryId: Int) : UserAction()
}
