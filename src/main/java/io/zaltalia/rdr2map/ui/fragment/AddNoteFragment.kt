/*
 * Collects a note's title, description and colour in a dialog. On save it sends them to the API
 * with the map position from the arguments and the store's selected map. ButterKnife binds the
 * view in the open onViewCreated(view), which subclasses can override, and it is unbound in
 * onDestroyView. The pending request lives in subscription and is cleared in onDestroy. A saved
 * note is dispatched to AppStore before the map cleanup and the dismiss.
 */
package io.zaltalia.rdr2map.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import api.ApiClient
import app.store.AppStore
import app.store.UserAction
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.Unbinder
import com.google.android.gms.maps.model.LatLng
import com.thebluealliance.spectrum.SpectrumPalette
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.zaltalia.rdr2map.R
import io.zaltalia.rdr2map.utils.MapManager
import io.zaltalia.rdr2map.utils.ioToMainSingle
import io.zaltalia.rdr2map.utils.showToast
import io.zaltalia.rdr2map.utils.withLoadingSpinnerSingle
import timber.log.Timber

/**
 * Title, description and pin colour of a new note at the position passed through newInstance;
 * EditNoteFragment reuses the form for an existing note.
 */
open class AddNoteFragment : DialogFragment() {

    @BindView(R.id.add_note_dialog_title)
    lateinit var titleView: TextView

    @BindView(R.id.add_note_title_input)
    lateinit var titleInput: EditText

    @BindView(R.id.add_note_description_input)
    lateinit var descriptionInput: EditText

    @BindView(R.id.add_note_color_picker)
    lateinit var colorPicker: SpectrumPalette

    @BindView(R.id.add_note_save_button)
    lateinit var saveButton: View

    /** Shown by the note editor only. */
    @BindView(R.id.add_note_delete_button)
    lateinit var deleteButton: View

    lateinit var unbinder: Unbinder

    /**
     * Holds the save request so that onDestroy can dispose it; once it is cleared, a late answer
     * runs neither callback.
     */
    val subscription = CompositeDisposable()

    /** The colour picked in colorPicker, or set on it; null until then. */
    private var selectedColor: Int? = null

    /**
     * The editor overrides this for its own heading; the result is set on titleView once the view
     * is bound.
     */
    open fun getTitle(): String {
        return "Add Note"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_add_note, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Forwards to the one-argument overload, which is the hook subclasses override instead of
        // this framework callback.
        onViewCreated(view)
    }

    open fun onViewCreated(view: View) {
        // Binding must come first, because it sets every lateinit view used below.
        unbinder = ButterKnife.bind(this, view)

        titleView.text = getTitle()
        colorPicker.setColors(resources.getIntArray(R.array.note_colors))
        // Only a user's pick sets selectedColor here. Until then getColorHex returns null, and the
        // note is sent without a colour.
        colorPicker.setOnColorSelectedListener { selectedColor = it }
        saveButton.setOnClickListener { onPressSave() }
    }

    /**
     * The picked colour as the API and the pin images name it: six hex digits without '#', e.g.
     * "668f56"; null when none was picked.
     */
    fun getColorHex(): String? = selectedColor?.let { String.format("%06x", it and 0xFFFFFF) }

    /**
     * The new note's marker comes with UserAction.AddNote; the pin that placed it is removed.
     */
    open fun showNoteOnMap() {
        MapManager.getInstance().clearDraggableMarker()
    }

    open fun onPressSave() {
        val title = titleInput.text.toString()
        val description = descriptionInput.text.toString()
        // A blank title, including one of only spaces, stops the save with a toast and sends
        // nothing.
        if (title.isBlank()) {
            context?.showToast("You must add a title")
            return
        }

        // The position exists only when the fragment was made through newInstance; otherwise this
        // line throws.
        val position = requireArguments().getParcelable<LatLng>(ARG_POSITION)!!
        ApiClient.api().createNote(
            title,
            description,
            getColorHex(),
            position.latitude,
            position.longitude,
            AppStore.store.state.mapState.selectedMap
        ).withLoadingSpinnerSingle(requireContext(), "Saving note...")
            .ioToMainSingle()
            .subscribe(
                { note ->
                    AppStore.store.dispatch(UserAction.AddNote(note))
                    showNoteOnMap()
                    dismiss()
                    context?.showToast("Note saved!")
                },
                { error ->
                    Timber.e(error)
                    // On failure the dialog stays open with the typed values, so the user can
                    // press save again.
                    context?.showToast("Error saving note: " + error.message)
                }
            ).addTo(subscription)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unbinding clears the references to the view that is going away, since the fragment can
        // outlive its view.
        unbinder.unbind()
    }

    override fun onDestroy() {
        subscription.clear()
        super.onDestroy()
    }

    companion object {
        private const val ARG_POSITION = "ARG_POSITION"

        fun newInstance(position: LatLng): AddNoteFragment {
            return AddNoteFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(ARG_POSITION, position)
                }
            }
        }
    }
}
