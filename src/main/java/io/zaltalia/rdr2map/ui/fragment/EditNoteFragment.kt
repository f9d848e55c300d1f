/*
 * Reuses the add-note dialog to edit an existing note. The note arrives serialized in the fragment
 * arguments, is read in onCreate, and fills the title, description and colour inputs once the view
 * exists. Saving sends an update with the note's unchanged coordinates, stores the returned note,
 * refreshes the map's notes and closes the dialog. Delete and show-on-map are handed to the
 * hosting MapActivity.
 */
package io.zaltalia.rdr2map.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import api.ApiClient
import app.store.AppStore
import app.store.UserAction
import io.zaltalia.rdr2map.model.Note
import io.zaltalia.rdr2map.ui.MapActivity
import io.zaltalia.rdr2map.utils.ioToMainSingle
import io.zaltalia.rdr2map.utils.showToast
import io.zaltalia.rdr2map.utils.withLoadingSpinnerSingle
import io.reactivex.rxkotlin.addTo
import timber.log.Timber

class EditNoteFragment : AddNoteFragment() {

    /**
     * Assigned in onCreate from the arguments, so it is available by the time onViewCreated and
     * the save handler run.
     */
    lateinit var note: Note

    override fun getTitle(): String {
        return "Edit Note"
    }

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        val title = note.title
        val description = note.description

        titleInput.setText(title, TextView.BufferType.EDITABLE)
        descriptionInput.setText(description, TextView.BufferType.EDITABLE)
        deleteButton.visibility = View.VISIBLE
        // Deletion goes through the activity's note action with this note; like showNoteOnMap and
        // onPressSave, this expects the host to be a MapActivity.
        deleteButton.setOnClickListener { (activity as MapActivity).handleNoteAction(note) }

        // setting the selected color
        note.color?.let {
            // Stored colours may lack the leading hash, e.g. "FF0000" is parsed as "#FF0000",
            // while "#FF0000" is parsed as is.
            val color = if (it.contains("#")) Color.parseColor(it) else Color.parseColor("#$it")
            colorPicker.setSelectedColor(color)
        }
    }

    override fun showNoteOnMap() {
        (activity as MapActivity).showNote(note)
    }

    override fun onPressSave() {
        val title = titleInput.text.toString()
        val description = descriptionInput.text.toString()
        // Whitespace-only titles count as blank, so they are rejected before any spinner or
        // request starts.
        if (title.isBlank()) {
            context?.showToast("You must add a title")
            return
        }

        // The location always comes from the original note; only the title, description and
        // colour come from the inputs.
        val request =
            ApiClient.api().updateNote(
                note.id,
                title,
                description,
                getColorHex(),
                note.latitude,
                note.longitude,
                AppStore.store.state.mapState.selectedMap
            ).withLoadingSpinnerSingle(context!!, "Saving note...")
                .ioToMainSingle()
        // On success the store receives the updated note before the activity refreshes, so the
        // refresh sees the new data; the disposable is kept in the inherited subscription
        // container.
        request.subscribe(
            { updatedNote ->
                AppStore.store.dispatch(UserAction.InsertNote(updatedNote))
                (activity as MapActivity).refreshNotes()
                dismiss()
                context?.showToast("Note updated!")
            },
            { error ->
                Timber.e(error)
                context?.showToast("Error updating note: " + error.message)
            }
        ).addTo(subscription)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Expects arguments built by newInstance with a Note under ARG_NOTE_KEY.
        note = arguments!!.getSerializable(ARG_NOTE_KEY) as Note
    }

    companion object {
        private const val TAG = "add_note_dialog"
        private const val ARG_NOTE_KEY = "ARG_NOTE"

        fun newInstance(note: Note): EditNoteFragment {
            val args = Bundle().apply {
                putSerializable(ARG_NOTE_KEY, note)
            }
            return EditNoteFragment().apply {
                arguments = args
            }
        }

        /**
         * Returns null when no fragment with TAG exists or it is not a DialogFragment.
         */
        fun dismissDialog(fm: FragmentManager) =
            (fm.findFragmentByTag(TAG) as? DialogFragment)?.dismiss()
    }
}
