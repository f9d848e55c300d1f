/*
 * Shows a dialog with one text field and, on Save, sends the categories that are visible in the
 * store to the backend as a new preset under the typed title. The result is handled through
 * ioToMainSingle. On success the preset is added to the store, the map screen's drawer is
 * refreshed and the add is logged. A failure is logged and shown as a toast.
 */
package io.zaltalia.rdr2map.ui.fragment

import android.app.Dialog
import android.os.Bundle
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import api.ApiClient
import app.store.AppStore
import app.store.MapSelectors
import app.store.UserAction
import config.FeatureFlags
import io.zaltalia.rdr2map.R
import io.zaltalia.rdr2map.backend.request.SavePresetRequestBody
import io.zaltalia.rdr2map.ui.MapActivity
import io.zaltalia.rdr2map.utils.Analytics
import io.zaltalia.rdr2map.utils.ioToMainSingle
import io.zaltalia.rdr2map.utils.showToast
import timber.log.Timber

/** Saves the categories shown now as a preset under the title the user gives. */
class SavePresetFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val titleInput = EditText(requireContext()).apply { setHint(R.string.preset_title_hint) }
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.presets)
            .setView(titleInput)
            .setPositiveButton(R.string.save) { _, _ -> save(titleInput.text.toString()) }
            .setNegativeButton(R.string.cancel, null)
            .create()
    }

    private fun save(title: String) {
        // The application context is taken now because the Save button dismisses the dialog, and
        // the toast may run after the fragment is gone.
        val context = requireContext().applicationContext
        // Null when the host is not a MapActivity; then only the drawer refresh is skipped.
        val mapActivity = activity as? MapActivity
        // Only visible categories are saved. A blank title is sent as typed, and the same id list
        // fills two fields of the request body.
        val categoryIds = MapSelectors.getCategories(AppStore.store.state).filter { it.visible }.map { it.id }
        ApiClient.api()
            .savePreset(SavePresetRequestBody(FeatureFlags.instance.gameId, title, categoryIds, categoryIds))
            .ioToMainSingle()
            .subscribe({ preset ->
                AppStore.store.dispatch(UserAction.AddPreset(preset))
                mapActivity?.refreshNavigation() // the drawer lists the new preset
                Analytics.logAddPreset()
            }, {
                Timber.e(it, "Error saving preset")
                context.showToast("Couldn't save the preset")
            })
    }

    companion object {
        fun newInstance(): SavePresetFragment = SavePresetFragment()
    }
}
