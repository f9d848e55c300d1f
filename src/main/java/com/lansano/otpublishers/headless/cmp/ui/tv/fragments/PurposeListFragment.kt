package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.UI.Helper.FontUtils
import com.lansano.otpublishers.headless.cmp.ui.ColorParser
import com.lansano.otpublishers.headless.cmp.ui.datamodels.PcData
import com.lansano.otpublishers.headless.cmp.ui.tv.adapters.PurposeAdapter
import org.json.JSONArray
import org.json.JSONObject

/**
 * A subgroup of the TV preference center, docked on the right: its name, description and a box
 * for each of its purposes (its children, or itself when it has none).
 */
class PurposeListFragment : DialogFragment() {
    /** The opener's listener (SubGroupTvAdapter gives one); the list has nothing to tell it. */
    interface ActionListener

    var pcData: PcData? = null
    var isFromTv = false
    var groupDetails: JSONObject? = null
    var sdk: OTPublishersHeadlessSDK? = null
    var actionListener: ActionListener? = null
    private var list: RecyclerView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle must run before the dialog is created, so isFromTv has to be set before
        // onCreate.
        if (isFromTv) setStyle(STYLE_NO_TITLE, R.style.OTTvTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.ot_tv_purpose_list, container, false)
        list = view.findViewById<RecyclerView>(R.id.tv_purpose_list).also { it.layoutManager = LinearLayoutManager(requireContext()) }
        render(view)
        return view
    }

    /** Shows the purposes again, for a subgroup given after the view was made. */
    fun refreshGroupDetails() {
        view?.let { render(it) }
    }

    private fun render(view: View) {
        // Without a group or the SDK the view stays as inflated.
        val group = groupDetails ?: return
        val sdk = sdk ?: return
        view.setBackgroundColor(ColorParser.parseColorOrDefault(Color.WHITE, pcData?.pcUiProperty?.backgroundColor))
        FontUtils.applyText(requireContext(), view.findViewById<TextView>(R.id.tv_purpose_title), group.optString("groupName"))
        FontUtils.setHtmlText(requireContext(), view.findViewById(R.id.tv_purpose_description), group.optString("groupDescription"))
        // A group without children, or with an empty array, is shown as its own single purpose.
        val purposes = group.optJSONArray("children")?.takeIf { it.length() > 0 } ?: JSONArray().put(group)
        // A new adapter on every render, so a refreshed subgroup replaces the old rows.
        list?.adapter = PurposeAdapter(purposes, sdk, pcData)
    }

    /** The first purpose takes the focus once the list shows. */
    fun onFragmentResumed() {
        // Posted so it runs after the list has laid out its rows; with no row nothing is focused.
        list?.post { list?.getChildAt(0)?.requestFocus() }
    }
}
