/*
 * A dialog fragment whose whole content is a RegistrationView built in code for its context.
 * newInstance sets no arguments, so nothing is passed to the form.
 */
package registration

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import io.zaltalia.rdr2map.ui.view.RegistrationView

/**
 * Hosts the in-app registration form.
 */
class RegistrationDialog : DialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = RegistrationView(requireContext())

    companion object {
        fun newInstance(): RegistrationDialog = RegistrationDialog()
    }
}
