/*
 * Shows a bottom sheet that invites the user to upgrade, with an optional message. newInstance
 * puts the message in the arguments bundle. onViewCreated binds the views with ButterKnife and
 * reads that message. The upgrade button hands off to the host MapActivity. Each time the dialog
 * is shown, its peek height is set to 500 dp.
 */
package io.zaltalia.rdr2map.ui.fragment

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.Unbinder

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import io.zaltalia.rdr2map.R
import io.zaltalia.rdr2map.ui.MapActivity
import io.zaltalia.rdr2map.utils.dpToPx

class UpgradeFragment : BottomSheetDialogFragment() {

    /**
     * Set in onViewCreated and released in onDestroyView, so it relies on that call order.
     */
    lateinit var unbinder: Unbinder

    @BindView(R.id.upgradeNote)
    lateinit var upgradeNote: TextView

    @BindView(R.id.upgradeButton)
    lateinit var upgradeButton: TextView

    @BindView(R.id.message)
    lateinit var messageView: TextView

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        // Runs on every show of the dialog, not only the first.
        dialog.setOnShowListener { di: DialogInterface ->
            expandBottomSheet(di)
        }

        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_upgrade, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
        unbinder.unbind()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        unbinder = ButterKnife.bind(this, view)

        val args = requireArguments()
        val message = args.getString(ARG_MESSAGE)
        // A missing argument (null) and an empty string both hide the view, so newInstance("")
        // shows no message.
        if (message.isNullOrEmpty()) {
            messageView.visibility = View.GONE
        } else {
            messageView.text = message
        }

        upgradeButton.setOnClickListener { onUpgradeClicked() }
        // Lets links in the note's text respond to taps.
        upgradeNote.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * The host must be a MapActivity; any other host makes this cast throw.
     */
    private fun onUpgradeClicked() {
        (activity as MapActivity).loadProductDetails()
    }

    companion object {
        const val ARG_MESSAGE = "ARG_MESSAGE"

        private fun expandBottomSheet(di: DialogInterface) {
            val dialog = di as BottomSheetDialog
            // Looks up the Material sheet container by its id; `!!` throws if it is absent.
            val bottomSheet = dialog
                .findViewById<View>(R.id.design_bottom_sheet)!!
            val bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)
            // peekHeight is in pixels, so 500 dp is converted first.
            bottomSheetBehavior.peekHeight = 500.dpToPx()
        }

        fun newInstance(message: String): UpgradeFragment {
            val fragment = UpgradeFragment()
            val args = Bundle()
            // The arguments bundle carries the message into onViewCreated, including after the
            // fragment is re-created.
            args.putString(ARG_MESSAGE, message)

            fragment.arguments = args
            return fragment
        }
    }
}
