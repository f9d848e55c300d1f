/*
 * Loads the asset file names under markers and pins once, then picks a note's icon path. It falls
 * back to the default pin when the note's name is not among the pins.
 */
package io.zaltalia.rdr2map.utils

import io.zaltalia.rdr2map.App
import io.zaltalia.rdr2map.model.Note
import java.io.IOException

class NoteIcons {
  companion object {
    lateinit var instance: NoteIcons

    private lateinit var markerIcons: HashSet<String>
    private lateinit var noteIcons: HashSet<String>

    /**
     * Must run before iconPathFor, which otherwise throws on the uninitialised lateinit set. If
     * listing fails with IOException, the set stays empty and every note gets the default pin.
     */
    fun loadNoteIcons() {
      val assetManager = App.instance.assets

      markerIcons = try {
        HashSet(listOf(*assetManager.list("markers")!!))
      } catch (e: IOException) {
        HashSet()
      }

      noteIcons = try {
        HashSet(listOf(*assetManager.list("pins")!!))
      } catch (e: IOException) {
        HashSet()
      }
    }

    fun iconPathFor(note: Note): String {
      return if (noteIcons.contains(note.markerIconName)) {
        note.markerIconPath
      } else {
        Note.DEFAULT_PIN_ICON_PATH
      }
    }
  }
}
