/*
 * Shows a one-button welcome alert confirming that the account was created and the user is logged
 * in; Ok only dismisses it.
 */
package dialogs

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * Told to a user whose account was just created in the app.
 */
class InfoDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle("Welcome!")
            .setMessage("Your account has been created and you are now logged in.")
            .setPositiveButton("Ok", null)
            .create()

    companion object {
        private const val TAG = "info_dialog"

        // Adds a new instance under a fixed tag, so each call shows another dialog.
        fun show(fm: FragmentManager) {
            InfoDialogFragment().show(fm, TAG)
        }
    }
}
